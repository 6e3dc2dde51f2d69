/*
 * Connects the delivery-information fragment's view fields to the views of its layout and releases
 * them again. The constructor looks up each field by id with butterknife's
 * Utils.findRequiredViewAsType, which throws an exception naming the field if a view is missing or
 * has the wrong type, so the layout must contain all twenty ids. unbind may be called only once,
 * and after it the fragment's fields no longer point at those views.
 */
package com.zalnevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrovik.user.R;
import com.ui.editBox.MaterialEditText;

/**
 * Keeps the bound fragment in target; a null target marks the bindings as already cleared.
 */
public class InputDeliveryInformationFragment_ViewBinding implements Unbinder {
    private InputDeliveryInformationFragment target;

    /**
     * Assigns the fragment's fields directly, so they must be visible from this package; source is
     * the root view searched for every id.
     */
    public InputDeliveryInformationFragment_ViewBinding(InputDeliveryInformationFragment target, View source) {
        this.target = target;

        // The quoted string only feeds the exception message when the lookup fails.
        target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", MaterialEditText.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edtPhone, "field 'edtPhone'", MaterialEditText.class);
        target.edtCOD = Utils.findRequiredViewAsType(source, R.id.edtCOD, "field 'edtCOD'", MaterialEditText.class);
        target.codNoteText = Utils.findRequiredViewAsType(source, R.id.codNoteText, "field 'codNoteText'", TextView.class);
        target.edtDescription = Utils.findRequiredViewAsType(source, R.id.edtDescription, "field 'edtDescription'", MaterialEditText.class);
        target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", AppCompatButton.class);
        target.locationHolder = Utils.findRequiredViewAsType(source, R.id.locationHolder, "field 'locationHolder'", LinearLayout.class);
        target.locationImage = Utils.findRequiredViewAsType(source, R.id.locationImage, "field 'locationImage'", ImageView.class);
        target.shortAddress = Utils.findRequiredViewAsType(source, R.id.shortAddress, "field 'shortAddress'", TextView.class);
        target.fullAddress = Utils.findRequiredViewAsType(source, R.id.fullAddress, "field 'fullAddress'", TextView.class);
        target.errorLocationNotInput = Utils.findRequiredViewAsType(source, R.id.errorLocationNotInput, "field 'errorLocationNotInput'", TextView.class);
        target.selectWeight = Utils.findRequiredViewAsType(source, R.id.selectWeight, "field 'selectWeight'", LinearLayout.class);
        target.selectedWeight = Utils.findRequiredViewAsType(source, R.id.selectedWeight, "field 'selectedWeight'", TextView.class);
        target.selectCategory = Utils.findRequiredViewAsType(source, R.id.selectCategory, "field 'selectCategory'", LinearLayout.class);
        target.selectedCategory = Utils.findRequiredViewAsType(source, R.id.selectedCategory, "field 'selectedCategory'", TextView.class);
        target.extraDetails = Utils.findRequiredViewAsType(source, R.id.extraDetails, "field 'extraDetails'", LinearLayout.class);
        target.errorCategoryNotInput = Utils.findRequiredViewAsType(source, R.id.errorCategoryNotInput, "field 'errorCategoryNotInput'", TextView.class);
        target.errorWeightNotInput = Utils.findRequiredViewAsType(source, R.id.errorWeightNotInput, "field 'errorWeightNotInput'", TextView.class);
        target.errorInvalidCOD = Utils.findRequiredViewAsType(source, R.id.errorInvalidCOD, "field 'errorInvalidCOD'", TextView.class);
        target.addFromContact = Utils.findRequiredViewAsType(source, R.id.addFromContact, "field 'addFromContact'", ImageView.class);
    }

    @Override
    public void unbind() {
        InputDeliveryInformationFragment target = this.target;
        // A second call to unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the check above catches any repeated call.
        this.target = null;

        // Nulling each field lets the fragment outlive its view hierarchy without keeping those
        // views reachable through these fields.
        target.edtName = null;
        target.edtPhone = null;
        target.edtCOD = null;
        target.codNoteText = null;
        target.edtDescription = null;
        target.btnContinue = null;
        target.locationHolder = null;
        target.locationImage = null;
        target.shortAddress = null;
        target.fullAddress = null;
        target.errorLocationNotInput = null;
        target.selectWeight = null;
        target.selectedWeight = null;
        target.selectCategory = null;
        target.selectedCategory = null;
        target.extraDetails = null;
        target.errorCategoryNotInput = null;
        target.errorWeightNotInput = null;
        target.errorInvalidCOD = null;
        target.addFromContact = null;
    }
}

/*
 * Binds EntryActivity's annotated view fields to views found by id in a given root view, and
 * clears them again on unbind. unbind may run only once per binding, because it drops its target
 * reference.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EntryActivity_ViewBinding implements Unbinder {
    private EntryActivity target;

    /**
     * Each lookup finds the view by id under source and casts it to the field's type; the quoted
     * field name is used in the failure message when the view is missing.
     */
    public EntryActivity_ViewBinding(EntryActivity target, View source) {
        this.target = target;

        target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'btnSignIn'", RelativeLayout.class);
        target.textViewAgreement = Utils.findRequiredViewAsType(source, R.id.textViewAgreement, "field 'textViewAgreement'", TextView.class);
        target.inputPhoneNumber = Utils.findRequiredViewAsType(source, R.id.inputPhoneNumber, "field 'inputPhoneNumber'", EditText.class);
        target.textNext = Utils.findRequiredViewAsType(source, R.id.textNext, "field 'textNext'", TextView.class);
        target.imageForward = Utils.findRequiredViewAsType(source, R.id.imageForward, "field 'imageForward'", ImageView.class);
        target.nextProgress = Utils.findRequiredViewAsType(source, R.id.nextProgress, "field 'nextProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        EntryActivity target = this.target;
        // A second call throws because target is cleared below; nulling the fields lets the views
        // be released with the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSignIn = null;
        target.textViewAgreement = null;
        target.inputPhoneNumber = null;
        target.textNext = null;
        target.imageForward = null;
        target.nextProgress = null;
    }
}

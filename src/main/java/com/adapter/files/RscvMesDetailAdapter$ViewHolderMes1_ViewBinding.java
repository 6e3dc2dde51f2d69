/*
 * ButterKnife binding for the sent-message holder: the constructor fills its text, date and
 * image-list fields by view id, and unbind drops both the target and those fields.
 * Utils.findRequiredViewAsType fails with an error naming the field if the layout lacks a view or
 * it has the wrong type.
 */
package com.adapter.files;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrovik.user.R;

public class RscvMesDetailAdapter$ViewHolderMes1_ViewBinding implements Unbinder {
    private RscvMesDetailAdapter.ViewHolderMes1 target;

    public RscvMesDetailAdapter$ViewHolderMes1_ViewBinding(RscvMesDetailAdapter.ViewHolderMes1 object2, View view) {
        this.target = object2;
        object2.tvData = Utils.findRequiredViewAsType(view, R.id.tv_data, "field 'tvData'", TextView.class);
        object2.tvDate = Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        object2.rscvImg = Utils.findRequiredViewAsType(view, R.id.rscv_img, "field 'rscvImg'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RscvMesDetailAdapter.ViewHolderMes1 object2 = this.target;
        // A second unbind finds target already null and returns, so calling it twice is harmless.
        if (object2 == null) {
            return;
        }
        this.target = null;
        object2.tvData = null;
        object2.tvDate = null;
        object2.rscvImg = null;
    }
}

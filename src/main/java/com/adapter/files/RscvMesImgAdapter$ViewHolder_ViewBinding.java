/*
 * ButterKnife binding for the image-row holder: the constructor fills the three image fields by
 * id, and unbind drops them and the target. All three lookups are required, so every row layout
 * the adapter inflates must include img_1, img_2 and img_3, or binding fails with the named field.
 */
package com.adapter.files;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrovik.user.R;

public class RscvMesImgAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RscvMesImgAdapter.ViewHolder target;

    public RscvMesImgAdapter$ViewHolder_ViewBinding(RscvMesImgAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.img1 = Utils.findRequiredViewAsType(view, R.id.img_1, "field 'img1'", ImageView.class);
        viewHolder.img2 = Utils.findRequiredViewAsType(view, R.id.img_2, "field 'img2'", ImageView.class);
        viewHolder.img3 = Utils.findRequiredViewAsType(view, R.id.img_3, "field 'img3'", ImageView.class);
    }

    @Override
    public void unbind() {
        RscvMesImgAdapter.ViewHolder viewHolder = this.target;
        // Because the target is cleared below, repeated unbind calls are harmless.
        if (viewHolder == null) {
            return;
        }
        this.target = null;
        viewHolder.img1 = null;
        viewHolder.img2 = null;
        viewHolder.img3 = null;
    }
}

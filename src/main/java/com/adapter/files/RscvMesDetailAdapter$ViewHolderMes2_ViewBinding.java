/*
 * ButterKnife binding for the received-message holder: the constructor sets text, date, avatar and
 * image-list fields by view id, and unbind clears them and the target. Each lookup is required, so
 * the layout must contain all four ids with matching view types or binding fails with the quoted
 * field name in the error.
 */
package com.adapter.files;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrovik.user.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RscvMesDetailAdapter$ViewHolderMes2_ViewBinding implements Unbinder {
    private RscvMesDetailAdapter.ViewHolderMes2 target;

    public RscvMesDetailAdapter$ViewHolderMes2_ViewBinding(RscvMesDetailAdapter.ViewHolderMes2 object2, View view) {
        this.target = object2;
        object2.tvData = Utils.findRequiredViewAsType(view, R.id.tv_data, "field 'tvData'", TextView.class);
        object2.tvDate = Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        object2.imgAvata = Utils.findRequiredViewAsType(view, R.id.img_avata, "field 'imgAvata'", CircleImageView.class);
        object2.rscvImg = Utils.findRequiredViewAsType(view, R.id.rscv_img, "field 'rscvImg'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RscvMesDetailAdapter.ViewHolderMes2 object2 = this.target;
        // Target is nulled on the first unbind, so any later call exits here without touching the
        // holder.
        if (object2 == null) {
            return;
        }
        this.target = null;
        object2.tvData = null;
        object2.tvDate = null;
        object2.imgAvata = null;
        object2.rscvImg = null;
    }
}

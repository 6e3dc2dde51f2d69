/*
 * Fills MainActivity's view fields with views found by resource id under a given root view, and
 * later clears them. The constructor looks up each required view in source and stores it in the
 * matching field of the activity. So it can only run once the layout holding these ids is in
 * place. unbind then sets every one of those fields back to null and drops the binding's own link
 * to the activity. Each binding can be unbound once; a second unbind throws IllegalStateException.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.SelectableRoundedImageView;
import com.ui.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are written; unbind sets this to null, and that null also marks
     * the binding as already cleared.
     */
    private MainActivity target;

    /**
     * Each lookup searches source's view tree for the id and throws if it is absent or of the
     * wrong class. Fields assigned before a failing lookup stay set on the activity.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.emeTapImgView = Utils.findRequiredViewAsType(source, R.id.emeTapImgView, "field 'emeTapImgView'", ImageView.class);
        target.sliding_layout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'sliding_layout'", SlidingUpPanelLayout.class);
        // Whatever the field name suggests, the view under iv_location is cast to LinearLayout, so
        // the layout must declare a LinearLayout at that id.
        target.userLocBtnImgView = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'userLocBtnImgView'", LinearLayout.class);
        target.pinImgView = Utils.findRequiredViewAsType(source, R.id.iv_pin, "field 'pinImgView'", ImageView.class);
        target.dragView = Utils.findRequiredViewAsType(source, R.id.driver_detail_content, "field 'dragView'", FrameLayout.class);
        target.dragView1 = Utils.findRequiredViewAsType(source, R.id.car_content, "field 'dragView1'", FrameLayout.class);
        target.mainArea = Utils.findRequiredViewAsType(source, R.id.mainArea, "field 'mainArea'", RelativeLayout.class);
        // otherArea, rideArea and deliverArea use findRequiredView with no class argument, so any
        // View subclass at these ids is accepted.
        target.otherArea = Utils.findRequiredView(source, R.id.otherArea, "field 'otherArea'");
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", FrameLayout.class);
        target.rideArea = Utils.findRequiredView(source, R.id.rideArea, "field 'rideArea'");
        target.deliverArea = Utils.findRequiredView(source, R.id.deliverArea, "field 'deliverArea'");
        // Each of deliver, ride and other gets two SelectableRoundedImageView fields, one from the
        // plain id and one from the id ending in sel.
        target.deliverImgView = Utils.findRequiredViewAsType(source, R.id.deliverImgView, "field 'deliverImgView'", SelectableRoundedImageView.class);
        target.deliverImgViewsel = Utils.findRequiredViewAsType(source, R.id.deliverImgViewsel, "field 'deliverImgViewsel'", SelectableRoundedImageView.class);
        target.rideImgView = Utils.findRequiredViewAsType(source, R.id.rideImgView, "field 'rideImgView'", SelectableRoundedImageView.class);
        target.rideImgViewsel = Utils.findRequiredViewAsType(source, R.id.rideImgViewsel, "field 'rideImgViewsel'", SelectableRoundedImageView.class);
        target.otherImageView = Utils.findRequiredViewAsType(source, R.id.otherImageView, "field 'otherImageView'", SelectableRoundedImageView.class);
        target.otherImageViewsel = Utils.findRequiredViewAsType(source, R.id.otherImageViewsel, "field 'otherImageViewsel'", SelectableRoundedImageView.class);
        target.imgSource = Utils.findRequiredViewAsType(source, R.id.iv_direction_source, "field 'imgSource'", ImageView.class);
        target.imgDest = Utils.findRequiredViewAsType(source, R.id.iv_direction_destination, "field 'imgDest'", ImageView.class);
        target.tvRide = Utils.findRequiredViewAsType(source, R.id.rideTxt, "field 'tvRide'", TextView.class);
        target.tvDeliver = Utils.findRequiredViewAsType(source, R.id.deliverTxt, "field 'tvDeliver'", TextView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.otherTxt, "field 'tvOther'", TextView.class);
        target.ivDeliver = Utils.findRequiredViewAsType(source, R.id.deliverImg, "field 'ivDeliver'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The activity is copied to a local before this.target is cleared, so the field resets
        // below still reach it.
        MainActivity target = this.target;
        // A second call finds target already null and stops here without touching the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields leaves the activity holding no references into the bound view tree.
        target.emeTapImgView = null;
        target.sliding_layout = null;
        target.userLocBtnImgView = null;
        target.pinImgView = null;
        target.dragView = null;
        target.dragView1 = null;
        target.mainArea = null;
        target.otherArea = null;
        target.mainContent = null;
        target.rideArea = null;
        target.deliverArea = null;
        target.deliverImgView = null;
        target.deliverImgViewsel = null;
        target.rideImgView = null;
        target.rideImgViewsel = null;
        target.otherImageView = null;
        target.otherImageViewsel = null;
        target.imgSource = null;
        target.imgDest = null;
        target.tvRide = null;
        target.tvDeliver = null;
        target.tvOther = null;
        target.ivDeliver = null;
    }
}

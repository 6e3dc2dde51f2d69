/*
 * Fills PromotionsActivity's four view fields from views found by id under the given root view,
 * and clears them on unbind. The constructor looks up each view with findRequiredViewAsType, which
 * fails if the id is missing or the view has another type. unbind sets the same fields back to
 * null.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torrovik.user.R;

import butterknife.internal.Utils;

public class PromotionsActivity_ViewBinding implements Unbinder {
  private PromotionsActivity target;

  public PromotionsActivity_ViewBinding(PromotionsActivity target, View source) {
    this.target = target;

    target.backImgView = Utils.findRequiredViewAsType(source, R.id.backImgView, "field 'backImgView'", ImageView.class);
    target.rvPromotions = Utils.findRequiredViewAsType(source, R.id.rvPromotions, "field 'rvPromotions'", RecyclerView.class);
    target.wipeRefresh = Utils.findRequiredViewAsType(source, R.id.wipeRefresh, "field 'wipeRefresh'", SwipeRefreshLayout.class);
    target.noPromotion = Utils.findRequiredViewAsType(source, R.id.noPromotion, "field 'noPromotion'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionsActivity target = this.target;
    // Makes a second unbind harmless: after the first call target is null, so this returns without
    // touching the activity.
    if (target == null) {
      return;
    }
    this.target = null;

    target.backImgView = null;
    target.rvPromotions = null;
    target.wipeRefresh = null;
    target.noPromotion = null;
  }
}

/*
 * Looks up ten views of an inflated PromoHistoryActivity layout by id and stores each one, cast to
 * its declared type, in the matching activity field. unbind sets the same ten fields back to null.
 * The instance keeps its target only between these two calls, and that is how a second unbind is
 * detected.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.ErrorView;

/**
 * Binds the @BindView fields of PromoHistoryActivity (ButterKnife.bind finds this class by name);
 * unbind clears them again.
 */
public class PromoHistoryActivity_ViewBinding implements Unbinder {
    private PromoHistoryActivity target;

    public PromoHistoryActivity_ViewBinding(PromoHistoryActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing from source or the
        // view has another type, so the layout and these fields must change together.
        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
        target.noHistory = Utils.findRequiredViewAsType(source, R.id.noHistory, "field 'noHistory'", TextView.class);
        target.availableWallet = Utils.findRequiredViewAsType(source, R.id.availableWallet, "field 'availableWallet'", TextView.class);
        target.promoNote = Utils.findRequiredViewAsType(source, R.id.promoNote, "field 'promoNote'", TextView.class);
        target.totalPoints = Utils.findRequiredViewAsType(source, R.id.totalPoints, "field 'totalPoints'", TextView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'mErrorView'", ErrorView.class);
        target.pointHolder = Utils.findRequiredViewAsType(source, R.id.pointHolder, "field 'pointHolder'", LinearLayout.class);
        target.backImgView = Utils.findRequiredViewAsType(source, R.id.backImgView, "field 'backImgView'", ImageView.class);
        target.walletIcon = Utils.findRequiredViewAsType(source, R.id.walletIcon, "field 'walletIcon'", ImageView.class);
        target.wipeRefresh = Utils.findRequiredViewAsType(source, R.id.wipeRefresh, "field 'wipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        PromoHistoryActivity target = this.target;
        // this.target is cleared before the fields, so a repeated unbind hits this check instead
        // of quietly nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvHistory = null;
        target.noHistory = null;
        target.availableWallet = null;
        target.promoNote = null;
        target.totalPoints = null;
        target.mErrorView = null;
        target.pointHolder = null;
        target.backImgView = null;
        target.walletIcon = null;
        target.wipeRefresh = null;
    }
}

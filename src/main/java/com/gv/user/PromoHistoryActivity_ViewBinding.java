/*
 * Connects PromoHistoryActivity's annotated view fields to views under a source view, with one
 * a_2.c call per field that passes its resource id, a field label and the expected class, and
 * clears them again in unbind. ButterKnife.bind(this) in PromoHistoryActivity creates it.
 */
package com.gv.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.ui.ErrorView;

import d1.a_2;

public class PromoHistoryActivity_ViewBinding implements Unbinder {
    private PromoHistoryActivity target;

    public PromoHistoryActivity_ViewBinding(PromoHistoryActivity target, View source) {
        this.target = target;

        target.availableWallet = a_2.c(source, R.id.availableWallet, "field 'availableWallet'", TextView.class);
        target.totalPoints = a_2.c(source, R.id.totalPoints, "field 'totalPoints'", TextView.class);
        target.noHistory = a_2.c(source, R.id.noHistory, "field 'noHistory'", TextView.class);
        target.rvHistory = a_2.c(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
        target.wipeRefresh = a_2.c(source, R.id.wipeRefresh, "field 'wipeRefresh'", SwipeRefreshLayout.class);
        target.mErrorView = a_2.c(source, R.id.errorView, "field 'mErrorView'", ErrorView.class);
        target.promoNote = a_2.c(source, R.id.promoNote, "field 'promoNote'", TextView.class);
        target.toolbar = a_2.c(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
    }

    @Override
    public void unbind() {
        PromoHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.availableWallet = null;
        target.totalPoints = null;
        target.noHistory = null;
        target.rvHistory = null;
        target.wipeRefresh = null;
        target.mErrorView = null;
        target.promoNote = null;
        target.toolbar = null;
    }
}

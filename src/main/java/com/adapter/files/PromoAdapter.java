/*
 * Shows exactly one promotion row from a fixed layout. The row carries no data, so binding does
 * nothing and the adapter holds no state.
 */
package com.adapter.files;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torrovik.user.R;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public PromoAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return createHolder(vg, viewType);
    }

    /**
     * Every row shares one layout, so viewType is unused.
     */
    public PromoViewHolder createHolder(ViewGroup vg, int viewType) {
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_khuyenmai, vg, false);

        return new PromoViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((PromoViewHolder) viewHolder, position);
    }

    public void bindHolder(PromoViewHolder holder, int position) {
        // the promo item is static, nothing to bind
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, so binding only ever receives position 0.
        return 1;
    }

    class PromoViewHolder extends RecyclerView.ViewHolder{


        public PromoViewHolder(View view) {
            super(view);

        }

    }
}

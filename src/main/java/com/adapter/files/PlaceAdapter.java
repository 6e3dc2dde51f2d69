package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrovik.user.R;
import com.model.GVPlaceItem;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

    Context context;
    PlaceSelectListener listener;
    private List<GVPlaceItem> places;
    private int layoutId;

    public PlaceAdapter(Context context, int viewLayoutId, List<GVPlaceItem> places) {
        this.context = context;
        this.layoutId = viewLayoutId;
        this.places = places;
        this.listener = (PlaceSelectListener) context;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {
        if (places != null && places.size() > 0 && position < places.size()) {
            final GVPlaceItem place = places.get(position);
            holder.title.setText(place.getMainText());
            holder.address.setText(place.getDescription());
            holder.cardView.setOnClickListener(v -> onItemClicked(position, v));
        }
    }

    private void onItemClicked(int position, View view) {
        listener.onPlaceSelected(places, position);
    }

    @Override
    public int getItemCount() {
        return places != null ? places.size() : 0;
    }

    public void clear() {
        if (places != null)
            places.clear();
        notifyDataSetChanged();
    }

    public interface PlaceSelectListener {
        void onPlaceSelected(List<GVPlaceItem> places, int index);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView title;
        TextView address;

        PlaceViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.predictedRow);
            title = itemView.findViewById(R.id.address);
            address = itemView.findViewById(R.id.mainAddress);
        }
    }
}

package com.adapter.files;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.SavedPlace;
import com.torrovik.user.R;

import java.util.List;

/**
 * The user's saved places, in the place row layout: the saved name (or, without one, the first
 * part of the address) above the full address. A tap picks the place, a long press opens it for
 * editing.
 */
public class SavedPlacesAdapter extends RecyclerView.Adapter<SavedPlacesAdapter.SavedPlaceViewHolder> {

    private final Activity activity;
    private final List<SavedPlace> places;
    private final SavedPlacesListener listener;

    public SavedPlacesAdapter(Activity activity, List<SavedPlace> places, SavedPlacesListener listener) {
        this.activity = activity;
        this.places = places;
        this.listener = listener;
    }

    @Override
    public SavedPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_placesearch, parent, false);
        return new SavedPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SavedPlaceViewHolder holder, int position) {
        SavedPlace place = places.get(position);
        String title = place.getName();
        if (title.isEmpty()) {
            title = place.getAddress().split(",")[0];
        }
        holder.title.setText(title);
        holder.address.setText(place.getAddress());
        holder.row.setOnClickListener(v -> listener.onSavedPlaceSelected(places.get(holder.getAdapterPosition())));
        holder.row.setOnLongClickListener(v -> {
            listener.onSavedPlaceEdit(places.get(holder.getAdapterPosition()));
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return places != null ? places.size() : 0;
    }

    public void clearItems() {
        if (places != null) {
            places.clear();
        }
        notifyDataSetChanged();
    }

    public interface SavedPlacesListener {
        void onSavedPlaceSelected(SavedPlace place);

        void onSavedPlaceEdit(SavedPlace place);
    }

    static class SavedPlaceViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout row;
        final TextView title;
        final TextView address;

        SavedPlaceViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.predictedRow);
            title = itemView.findViewById(R.id.address);
            address = itemView.findViewById(R.id.mainAddress);
        }
    }
}

/*
 * Binds place predictions (main text and description) into RecyclerView rows and reports taps in
 * one of two ways chosen by the constructor. The first constructor takes any layout and sends taps
 * to the hosting context as the list plus an index. The second uses the place-search layout and
 * sends the tapped place to a PlaceClickListener, adding a long-press save action for list type 1.
 * The adapter works on the caller's list directly, so clear() empties that list too.
 */
package com.adapter.files;

import android.app.Activity;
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
    /** Set by the second constructor; it then gets the clicks instead of {@link #listener}. */
    private PlaceClickListener clickListener;
    private int listType;

    public PlaceAdapter(Context context, int viewLayoutId, List<GVPlaceItem> places) {
        this.context = context;
        this.layoutId = viewLayoutId;
        this.places = places;
        // The context must implement PlaceSelectListener, or this cast throws at construction.
        this.listener = (PlaceSelectListener) context;
    }

    /**
     * A list whose rows report the tapped place itself to clickListener. listType 1 is a list of
     * search results, where a long press asks to save the place; any other type (2: recent
     * addresses) has no save action.
     */
    public PlaceAdapter(Activity activity, List<GVPlaceItem> places, PlaceClickListener clickListener, int listType) {
        this.context = activity;
        this.layoutId = R.layout.view_placesearch;
        this.places = places;
        this.clickListener = clickListener;
        this.listType = listType;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {
        // Skips binding for a position beyond the current list, so such a row keeps whatever it
        // showed before.
        if (places != null && places.size() > 0 && position < places.size()) {
            final GVPlaceItem place = places.get(position);
            holder.title.setText(place.getMainText());
            holder.address.setText(place.getDescription());
            // The position is captured at bind time, so a click reads the list at that index.
            holder.cardView.setOnClickListener(v -> onItemClicked(position, v));
            // listType is fixed per adapter, so recycled rows never carry a long-click listener
            // from a different mode.
            if (clickListener != null && listType == 1) {
                holder.cardView.setOnLongClickListener(v -> onItemLongClicked(position));
            }
        }
    }

    private void onItemClicked(int position, View view) {
        // clickListener takes priority; listener is only reached by adapters built with the first
        // constructor, where clickListener stays null.
        if (clickListener != null) {
            clickListener.onPlaceSelected(places.get(position));
            return;
        }
        listener.onPlaceSelected(places, position);
    }

    private boolean onItemLongClicked(int position) {
        clickListener.onPlaceSaveRequested(places.get(position));
        // Returning true consumes the long press so no normal click follows it.
        return true;
    }

    @Override
    public int getItemCount() {
        return places != null ? places.size() : 0;
    }

    /**
     * Empties the list in place and redraws; with a null list only the redraw happens.
     */
    public void clear() {
        if (places != null)
            places.clear();
        notifyDataSetChanged();
    }

    public interface PlaceSelectListener {
        void onPlaceSelected(List<GVPlaceItem> places, int index);
    }

    public interface PlaceClickListener {
        void onPlaceSelected(GVPlaceItem place);

        void onPlaceSaveRequested(GVPlaceItem place);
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

package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Past trips list with an optional trailing "loading more" footer row; view type 2 is the footer
 * and 1 is a trip. A tap on a trip goes to the OnItemClickListener with the row position.
 */
public class TripListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final ArrayList<HashMap<String, String>> items;
    private final GeneralFunctions generalFunctions;
    private boolean showFooter;
    private OnItemClickListener onItemClickListener;

    public TripListAdapter(Context context, ArrayList<HashMap<String, String>> items, GeneralFunctions generalFunctions, boolean showFooter) {
        this.items = items;
        this.generalFunctions = generalFunctions;
        this.showFooter = showFooter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_bookings_design, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof TripViewHolder)) {
            return;
        }
        HashMap<String, String> item = items.get(position);
        final TripViewHolder holder = (TripViewHolder) viewHolder;

        holder.bookingNoLabel.setText(item.get("LBL_BOOKING_NO"));
        holder.bookingNoValue.setText("#" + valueOf(item, "vRideNo"));
        holder.statusLabel.setText(valueOf(item, "LBL_Status") + ":");
        holder.statusValue.setText(item.get("iActive"));
        holder.statusArea.setVisibility(View.VISIBLE);

        holder.sourceAddressLabel.setText(item.get("LBL_PICK_UP_LOCATION"));
        holder.sourceAddressText.setText(item.get("tSaddress"));

        // Trips without a destination, or with the destination turned off, hide the destination
        // rows.
        String destAddress = valueOf(item, "tDaddress");
        if ("No".equalsIgnoreCase(item.get("DESTINATION")) || destAddress.equals("")) {
            holder.destAddressLabel.setVisibility(View.GONE);
            holder.destAddressText.setVisibility(View.GONE);
        } else {
            holder.destAddressLabel.setVisibility(View.VISIBLE);
            holder.destAddressText.setVisibility(View.VISIBLE);
            holder.destAddressLabel.setText(item.get("LBL_DEST_LOCATION"));
            holder.destAddressText.setText(destAddress);
        }

        holder.dateText.setVisibility(View.VISIBLE);
        holder.dateText.setText(generalFunctions.formatDate(valueOf(item, "tTripRequestDateOrig"), AppUtils.dateTimeSqlFormat, AppUtils.dateTimeFormatDmy));
        holder.typeText.setText(item.get("eType"));

        // Past trips cannot be cancelled.
        holder.cancelArea.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    private static String valueOf(HashMap<String, String> item, String key) {
        String value = item.get(key);
        return value == null ? "" : value;
    }

    @Override
    public int getItemViewType(int position) {
        return showFooter && position == items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return showFooter ? items.size() + 1 : items.size();
    }

    /**
     * Shows the "loading more" row after the last trip.
     */
    public void addFooterView() {
        if (showFooter) {
            return;
        }
        showFooter = true;
        notifyItemInserted(items.size());
    }

    public void removeFooterView() {
        if (!showFooter) {
            return;
        }
        showFooter = false;
        notifyItemRemoved(items.size());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {

        final TextView bookingNoLabel;
        final TextView bookingNoValue;
        final TextView dateText;
        final TextView sourceAddressText;
        final TextView destAddressText;
        final TextView statusLabel;
        final TextView statusValue;
        final LinearLayout cancelArea;
        final LinearLayout statusArea;
        final TextView typeText;
        final TextView sourceAddressLabel;
        final TextView destAddressLabel;

        TripViewHolder(View view) {
            super(view);
            bookingNoLabel = (TextView) view.findViewById(R.id.myBookingNoHTxt);
            bookingNoValue = (TextView) view.findViewById(R.id.myBookingNoVTxt);
            dateText = (TextView) view.findViewById(R.id.dateTxt);
            sourceAddressText = (TextView) view.findViewById(R.id.sourceAddressTxt);
            destAddressText = (TextView) view.findViewById(R.id.destAddressTxt);
            statusLabel = (TextView) view.findViewById(R.id.statusHTxt);
            statusValue = (TextView) view.findViewById(R.id.statusVTxt);
            cancelArea = (LinearLayout) view.findViewById(R.id.cancelBookingArea);
            statusArea = (LinearLayout) view.findViewById(R.id.statusArea);
            typeText = (TextView) view.findViewById(R.id.etypeTxt);
            sourceAddressLabel = (TextView) view.findViewById(R.id.sourceAddressHTxt);
            destAddressLabel = (TextView) view.findViewById(R.id.destAddressHTxt);
        }
    }
}

/*
 * Shows a list of bookings, each a string map, as RecyclerView rows, with an optional extra footer
 * row at the end. The footer flag drives both getItemCount and getItemViewType, so the footer
 * always sits at index items.size(). View type 2 inflates the footer layout and any other type
 * inflates a booking row. Binding fills labels and values from fixed map keys and maps eStatus to
 * display text. It offers a cancel area only for pending bookings, and a tap there is passed with
 * the row position to the registered OnBookingCancelListener.
 */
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

public class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public GeneralFunctions generalFunctions;
    /**
     * Optional; cancel taps are dropped while this is null.
     */
    private OnBookingCancelListener listener;
    /**
     * Read directly on every bind and count, so changes made to this list elsewhere must be
     * followed by a notify call.
     */
    private ArrayList<HashMap<String, String>> items;
    Context context;
    private boolean showFooter;
    /**
     * The last footer holder bound. It stays null until the footer has been bound once, which is
     * why showFooter and hideFooter check it.
     */
    private FooterViewHolder footerHolder;

    /**
     * showFooter gives the starting footer state; the list is kept by reference, not copied.
     */
    public BookingAdapter(Context applicationContext,
                          ArrayList<HashMap<String, String>> items, GeneralFunctions generalFunctions, boolean showFooter) {
        this.context = applicationContext;
        this.items = items;
        this.generalFunctions = generalFunctions;
        this.showFooter = showFooter;
    }

    public void setListener(OnBookingCancelListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        // Type 2 comes only from getItemViewType at the footer index; every other type gets a
        // booking row.
        if (viewType == 2) {
            View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.footer_list, vg, false);

            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_my_bookings_design, vg, false);

        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof BookingViewHolder) {
            // Booking holders only reach this branch for positions below items.size(), so the
            // index is in range.
            HashMap<String, String> currentObj = items.get(position);
            BookingViewHolder holder = (BookingViewHolder) viewHolder;
            holder.bookingNoLabel.setText(currentObj.get("LBL_BOOKING_NO"));
            holder.bookingNoValue.setText("#" + currentObj.get("vBookingNo"));
            holder.statusLabel.setText(currentObj.get("LBL_Status") + ":");
            holder.sourceAddressText.setText(currentObj.get("vSourceAddresss"));
            holder.destAddressLabel.setText(currentObj.get("LBL_DEST_LOCATION"));
            holder.sourceAddressLabel.setText(currentObj.get("LBL_PICK_UP_LOCATION"));
            // tDestAddress must be present in the map because equals is called on it. An empty
            // value shows a dashed placeholder.
            if (currentObj.get("tDestAddress").equals("")) {
                holder.destAddressText.setText("---------------");
                holder.destAddressLabel.setVisibility(View.VISIBLE);
            } else {
                holder.destAddressText.setVisibility(View.VISIBLE);
                holder.destAddressText.setText(currentObj.get("tDestAddress"));
            }

            // This default display text is kept when eStatus is missing or matches none of the
            // five values below. Those matches ignore case.
            String status = "Đang chờ xử lý";
            if ("Assign"
                    .equalsIgnoreCase(currentObj.get("eStatus"))) {
                status = "Đã chỉ định tài xế";

            } else if ("Failed".equalsIgnoreCase(currentObj.get("eStatus"))) {
                status = "Bị lỗi";
            } else if ("Cancel".equalsIgnoreCase(currentObj.get("eStatus"))) {
                status = "Đã bị huỷ";
            } else if ("Completed"
                    .equalsIgnoreCase(currentObj.get("eStatus"))) {
                status = "Đã hoàn thành";
            } else if ("Accept".equalsIgnoreCase(currentObj.get("eStatus"))) {
                status = "Tài xế đã nhận";
            }

            holder.statusValue.setText(status);


            holder.cancelBookingText.setText(currentObj.get("LBL_CANCEL_BOOKING"));
            // eType must be present. Ride bookings show the booking date in typeText, converted
            // from the SQL date-time format to a day-month-year format. Other types show the raw
            // type and make dateText visible.
            if (currentObj.get("eType").equalsIgnoreCase("Ride")) {
                holder.typeText.setText(generalFunctions.formatDate(currentObj.get("dBooking_dateOrig"), AppUtils.dateTimeSqlFormat, AppUtils.dateTimeFormatDmy));
            } else {
                holder.typeText.setText(currentObj.get("eType"));
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.cancelArea.setVisibility(View.GONE);
            holder.statusArea.setVisibility(View.VISIBLE);
            // Cancel is offered only when eStatus is exactly "Pending" or equals the default
            // display text. This test is case-sensitive, unlike the status mapping above.
            if ("Pending".equals(currentObj.get("eStatus"))
                    || "Đang chờ xử lý".equals(currentObj.get("eStatus"))) {
                holder.cancelArea.setVisibility(View.VISIBLE);
            } else {
                holder.cancelArea.setVisibility(View.GONE);
            }

            // The listener receives the clicked view and the position captured when the row was
            // bound.
            holder.cancelArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BookingAdapter.this.listener != null) {
                        BookingAdapter.this.listener.onCancelClick(v, position);
                    }
                }
            });
            // Returning here keeps booking holders away from the footer cast below.
            return;
        }

        // keep the footer holder so its visibility can be toggled later
        footerHolder = (FooterViewHolder) viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 items and the footer on: the count is 4, position 3 gives type 2 and
        // positions 0 to 2 give type 1. With the footer off, position 3 never occurs.
        return isFooterPosition(position) && showFooter ? 2 : 1;
    }

    private boolean isFooterPosition(int pos) {
        return pos == items.size();
    }

    @Override
    public int getItemCount() {
        return showFooter ? items.size() + 1 : items.size();
    }

    public interface OnBookingCancelListener {
        void onCancelClick(View view, int position);
    }

    /**
     * Sets the flag and shows an already bound footer view at once. It then rebinds everything so
     * the count and view types pick up the extra row.
     */
    public void showFooter() {
        this.showFooter = true;
        if(footerHolder != null)
            footerHolder.itemView.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    /**
     * Mirror of showFooter: it hides any bound footer view and drops the extra row from the count.
     */
    public void hideFooter() {
        this.showFooter = false;
        if(footerHolder != null)
            footerHolder.itemView.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        public FooterViewHolder(View view) {
            super(view);
            // The root of footer_list is cast to LinearLayout, so that layout's root must be one.
            this.layout = (LinearLayout) view;
        }
    }

    /**
     * Holds the views of one booking row, looked up once when the row is inflated.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {

        public TextView bookingNoLabel;
        public TextView bookingNoValue;
        public TextView dateText;
        public TextView sourceAddressText;
        public TextView destAddressText;
        public TextView statusLabel;
        public TextView statusValue;
        public TextView cancelBookingText;
        public LinearLayout cancelArea;
        public LinearLayout statusArea;
        public TextView typeText;
        public TextView sourceAddressLabel;
        public TextView destAddressLabel;

        public BookingViewHolder(View view) {
            super(view);
            bookingNoLabel = (TextView) view.findViewById(R.id.myBookingNoHTxt);
            bookingNoValue = (TextView) view.findViewById(R.id.myBookingNoVTxt);
            dateText = (TextView) view.findViewById(R.id.dateTxt);
            sourceAddressText = (TextView) view.findViewById(R.id.sourceAddressTxt);
            destAddressText = (TextView) view.findViewById(R.id.destAddressTxt);
            statusLabel = (TextView) view.findViewById(R.id.statusHTxt);
            statusValue = (TextView) view.findViewById(R.id.statusVTxt);
            cancelBookingText = (TextView) view.findViewById(R.id.cancelBookingTxt);
            cancelArea = (LinearLayout) view.findViewById(R.id.cancelBookingArea);
            statusArea = (LinearLayout) view.findViewById(R.id.statusArea);
            typeText = (TextView) view.findViewById(R.id.etypeTxt);
            sourceAddressLabel = (TextView) view.findViewById(R.id.sourceAddressHTxt);
            destAddressLabel = (TextView) view.findViewById(R.id.destAddressHTxt);
        }
    }

}

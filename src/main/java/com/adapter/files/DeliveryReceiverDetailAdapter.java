/*
 * Shows a read-only list of delivery receivers, one card per DeliveryInfoDetail, in a
 * RecyclerView. RecyclerView calls onCreateViewHolder, which inflates the single row layout
 * through inflateViewHolder; the holder looks up its child views once. onBindViewHolder hands each
 * recycled holder to bindReceiver, which fills every view from details.get(position). The adapter
 * keeps the list it was given and reads it on every bind and count, so the caller must notify the
 * adapter after changing that list.
 */
package com.adapter.files;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrovik.user.R;
import com.model.DeliveryInfoDetail;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.List;

public class DeliveryReceiverDetailAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<DeliveryInfoDetail> details;
    private Activity activity;

    public DeliveryReceiverDetailAdapter(Activity activity, List<DeliveryInfoDetail> details) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.details = details;
    }

    @Override
    public ReceiverDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Type is ignored because every row uses the same layout; attachToRoot is false because
     * RecyclerView adds the row to the parent itself.
     */
    public ReceiverDetailViewHolder inflateViewHolder(ViewGroup parent, int Type) {
        View v = inflater.inflate(R.layout.item_delivery_receiver_detail, parent, false);
        return new ReceiverDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindReceiver((ReceiverDetailViewHolder) holder, position);
    }

    /**
     * Every field is written on both branches of each check, so a recycled holder never keeps text
     * or visibility left over from the row it showed before.
     */
    public void bindReceiver(ReceiverDetailViewHolder holder, final int position) {
        DeliveryInfoDetail info = details.get(position);

        // Numbering appears only when there is more than one receiver: with three items, position
        // 0 fills "1" into title_receiver_count, while a single item gets the plain title_receiver
        // string.
        holder.titleView.setText(getItemCount() > 1 ? String.format(activity.getString(R.string.title_receiver_count), String.valueOf(position + 1)) : activity.getString(R.string.title_receiver));
        // The first row's divider is INVISIBLE rather than GONE, so it keeps its space and all
        // cards line up the same.
        holder.divider.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);

        if (!TextUtils.isEmpty(info.getPhone())) {
            // Name and phone are joined as "Name  |  Phone"; without a phone the line is cleared
            // even when a name exists.
            holder.infoView.setText((!TextUtils.isEmpty(info.getName()) ? info.getName() + "  |  " : "") + info.getPhone());
        } else {
            holder.infoView.setText("");
        }

        if (!TextUtils.isEmpty(info.getAddress())) {
            holder.locationView.setText(info.getAddress());
        } else {
            holder.locationView.setText("");
        }

        // Only a positive COD amount is shown; for 150000 the "#,###" pattern gives "150,000" in
        // an English default locale, with no decimals, and the VND symbol is then appended as the
        // default locale renders it.
        if (info.getCod() > 0) {
            holder.codIcon.setVisibility(View.VISIBLE);
            holder.codPriceView.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#,###");
            String formatted = formatter.format(info.getCod());
            holder.codPriceView.setText(formatted + Currency.getInstance("VND").getSymbol());
        } else {
            holder.codIcon.setVisibility(View.GONE);
            holder.codPriceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getType())) {
            holder.categoryView.setText("- " + info.getType());
        } else {
            holder.categoryView.setText("");
        }

        if (!TextUtils.isEmpty(info.getWeight())) {
            holder.weightView.setText("- " + info.getWeight());
        } else {
            holder.weightView.setText("");
        }

        // Status 0: not delivered yet, 1: delivered, anything else: failed
        if (info.getStatus() == 0) {
            holder.statusView.setVisibility(View.GONE);
        } else {
            // Any non-zero status other than 1 takes the failed text, red border and red colour,
            // so unknown codes look like failures.
            holder.statusView.setText(info.getStatus() == 1 ? R.string.title_deliver_succeeded : R.string.title_deliver_failed);
            holder.statusView.setBackgroundResource(info.getStatus() == 1 ? R.drawable.green_border_background : R.drawable.red_border_background);
            holder.statusView.setTextColor(activity.getResources().getColor(info.getStatus() == 1 ? R.color.appThemeColor_1 : android.R.color.holo_red_light));
            holder.statusView.setVisibility(View.VISIBLE);
        }

        // The whole note container is hidden, not just the text, so an empty note leaves no blank
        // block in the card.
        if (!TextUtils.isEmpty(info.getDetail())) {
            holder.noteView.setText(info.getDetail());
            holder.noteHolder.setVisibility(View.VISIBLE);
        } else {
            holder.noteView.setText("");
            holder.noteHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Because this reads the live list size, the title numbering in bindReceiver follows the
        // current count.
        return details.size();
    }

    /**
     * Caches the row's child views once per inflated row so bindReceiver does no findViewById work
     * when rows are recycled.
     */
    public class ReceiverDetailViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView titleView;
        TextView infoView;
        TextView locationView;
        ImageView codIcon;
        TextView codPriceView;
        TextView categoryView;
        TextView weightView;
        TextView statusView;
        LinearLayout noteHolder;
        TextView noteView;

        ReceiverDetailViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            titleView = (TextView) view.findViewById(R.id.tvReceiverTitle);
            infoView = (TextView) view.findViewById(R.id.receiverInfo);
            locationView = (TextView) view.findViewById(R.id.receiverLocation);
            codIcon = (ImageView) view.findViewById(R.id.codMoneyImage);
            codPriceView = (TextView) view.findViewById(R.id.codPrice);
            categoryView = (TextView) view.findViewById(R.id.receiverCategory);
            weightView = (TextView) view.findViewById(R.id.receiverWeight);
            statusView = (TextView) view.findViewById(R.id.status);
            noteHolder = (LinearLayout) view.findViewById(R.id.receiverNoteHolder);
            noteView = (TextView) view.findViewById(R.id.receiverNote);
        }
    }
}

/*
 * Shows a paged list of NotiModel entries in a RecyclerView, where each model's type picks a
 * notification row (0) or a progress footer (1). The constructor adds a scroll listener to the
 * given RecyclerView. When the user stops scrolling at the last item, it asks the
 * OnLoadMoreListener for more data, and the loading flag blocks further requests until
 * resetLoading is called. Rows are styled as read or unread from the model's isRead string. A tap
 * restyles the row as read, records that in the model and reports the position to the click
 * listener.
 */
package com.adapter.files;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.listeners.OnLoadMoreListener;
import com.model.NotiModel;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnNotiClickListener {
        void onNotiClick(int position);
    }

    private ArrayList<NotiModel> notis;
    private Context context;
    GeneralFunctions generalFunctions;
    OnNotiClickListener clickListener;

    private OnLoadMoreListener listener;
    /**
     * Set when a load is requested and cleared only by resetLoading, so the adapter asks for at
     * most one page at a time.
     */
    private boolean loading = false;


    public NotificationAdapter(ArrayList<NotiModel> notis, Context context, OnNotiClickListener clickListener, RecyclerView recyclerView) {
        this.notis = notis;
        this.context = context;
        // Built from the context passed in and used only for date formatting.
        this.generalFunctions = new GeneralFunctions(context);
        this.clickListener = clickListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The check runs only when scrolling settles, not on every scroll step.
                if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The RecyclerView must use a LinearLayoutManager, or this cast fails.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 entries and rows 12 to 19 visible, first is 12 and last is
                    // 19 = 20 - 1, so a load starts. A list that fits on one screen has first
                    // position 0 and never triggers a load. setListener must have been called
                    // before this point.
                    if (firstVisiblePosition > 0 && lastVisiblePosition == getItemCount() - 1) {
                        loading = true;
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The model decides the row type, and only types 0 and 1 get holders.
        return notis.get(position).getTypeItem();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_noti, vg, false);
                return new NotiViewHolder(view);
            case 1:
                view = LayoutInflater.from(vg.getContext()).inflate(R.layout.progress_bar_footer, vg, false);
                return new ProgressViewHolder(view);
            // Any other type yields no holder.
            default:
                return null;
        }
    }

    /**
     * manipulate views to show read style
     */
    void applyReadStyle(NotiViewHolder notiItem){
        notiItem.contentText.setTypeface(Typeface.SANS_SERIF);
        notiItem.titleText.setTypeface(Typeface.SANS_SERIF);

        notiItem.contentText.setTextColor(ContextCompat.getColor(context,R.color.gray_text));
        notiItem.titleText.setTextColor(ContextCompat.getColor(context,R.color.gray_text));
        notiItem.datetimeText.setTextColor(ContextCompat.getColor(context,R.color.gray_text));
        notiItem.dateIcon.setColorFilter(ContextCompat.getColor(context,R.color.gray_text));
    }

    /**
     * manipulate views to show unread style
     */
    void applyUnreadStyle(NotiViewHolder notiItem){
        notiItem.titleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        notiItem.contentText.setTypeface(Typeface.SANS_SERIF);

        notiItem.contentText.setTextColor(ContextCompat.getColor(context,R.color.black));
        notiItem.titleText.setTextColor(ContextCompat.getColor(context,R.color.black));
        notiItem.datetimeText.setTextColor(Color.parseColor("#0277bd"));
        notiItem.dateIcon.setColorFilter(Color.parseColor("#0277bd"));

        // Only the unread style sets the background; the read style leaves whatever background the
        // row already has.
        notiItem.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Progress footer rows have nothing to bind.
        if (viewHolder instanceof NotiViewHolder) {
            final NotiModel noti = notis.get(position);
            final NotiViewHolder notiItem = (NotiViewHolder) viewHolder;
            // parseBoolean returns true only for "true" in any letter case, so null or any other
            // text counts as unread.
            Boolean isRead = Boolean.parseBoolean(noti.getIsRead());
            if (isRead) {
                applyReadStyle(notiItem);
            }
            else{
                applyUnreadStyle(notiItem);
            }
            notiItem.contentText.setText(noti.getTDepscription());
            // Converts the stored SQL date-time into the app's time-then-date display format.
            notiItem.datetimeText.setText(generalFunctions.formatDate(noti.getDDateTime(), AppUtils.dateTimeSqlFormat, AppUtils.timeDateFormatDmy));
            notiItem.titleText.setText(noti.getTMessage());
            notiItem.titleText.setMaxLines(2);
            // The handler keeps this holder and the position from bind time.
            notiItem.itemView.setOnClickListener(v -> onItemClick(notiItem, position, v));
        }
    }

    private void onItemClick(NotiViewHolder notiItem, int position, View v) {
        // Restyles at once so the tap shows without a rebind. The model is also updated so later
        // binds keep the read style. clickListener must not be null here.
        applyReadStyle(notiItem);
        notis.get(position).setIsRead("true");
        clickListener.onNotiClick(position);
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Call after a requested page has been handled, so the next stop at the end of the list can
     * request another page.
     */
    public void resetLoading() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return notis.size();
    }

    class NotiViewHolder extends RecyclerView.ViewHolder {

        ImageView dateIcon;
        TextView datetimeText;
        TextView contentText;
        TextView titleText;

        public NotiViewHolder(View view) {
            super(view);
            dateIcon = (ImageView) view.findViewById(R.id.imgDate);
            datetimeText = (TextView) view.findViewById(R.id.tvDatetime);
            contentText = (TextView) view.findViewById(R.id.tvContent);
            titleText = (TextView) view.findViewById(R.id.tvTitle);

        }
    }


}

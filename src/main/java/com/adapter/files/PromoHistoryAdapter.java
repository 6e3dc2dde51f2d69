/*
 * Shows promo-balance transactions, each a map of string fields, as cards in a RecyclerView.
 * onBindViewHolder first sets each card's vertical margins from its position. It then fills
 * amount, description, date and a credit or debit icon from the map keys iBalance, tDescription,
 * dDateOrig and eType. Row taps go through each view holder to an optional listener set with
 * setOnItemClickListener, and taps are ignored until one is set.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;

import java.util.HashMap;
import java.util.List;

public class PromoHistoryAdapter extends RecyclerView.Adapter<PromoHistoryAdapter.HistoryViewHolder> {

    private Context context;
    private GeneralFunctions formatter;
    private List<HashMap<String, String>> history;
    private HistoryClickListener listener;

    public PromoHistoryAdapter(Context context, GeneralFunctions formatter, List<HashMap<String, String>> transactions) {
        this.context = context;
        this.formatter = formatter;
        this.history = transactions;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_promo_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HashMap<String, String> item = history.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        // Outer edges get 10dp and inner edges 5dp, so adjacent cards end up 10dp apart. With
        // three items, row 0 gets top 10 and bottom 5, row 1 gets 5 and 5, and row 2 gets 5 and
        // 10.
        int top = AppUtils.dpToPx(context, 10);
        int bottom = AppUtils.dpToPx(context, 5);
        // Margins are set on every bind because holders are recycled and would otherwise keep the
        // margins of their previous position.
        if (position == 0) {
            if (getItemCount() == 1) {
                params.setMargins(params.leftMargin, top, params.rightMargin, top);
            } else {
                params.setMargins(params.leftMargin, top, params.rightMargin, bottom);
            }
        } else if (position < getItemCount() - 1) {
            params.setMargins(params.leftMargin, bottom, params.rightMargin, bottom);
        } else {
            params.setMargins(params.leftMargin, bottom, params.rightMargin, top);
        }
        // Margin changes only take effect after a new layout pass, hence the request.
        holder.cardView.requestLayout();
        holder.amount.setText(formatter.formatAmount(item.get("iBalance")));
        holder.description.setText(item.get("tDescription"));
        // Converts the SQL-style timestamp into a day-month-year date through formatter.
        holder.date.setText(formatter.formatDate(item.get("dDateOrig"), AppUtils.dateTimeSqlFormat, AppUtils.dateFormatDmy));
        // Credit matches in any letter case; every other eType, including a missing key, shows the
        // debit icon.
        holder.typeIcon.setImageDrawable(context.getResources().getDrawable("Credit".equalsIgnoreCase(item.get("eType")) ?
                R.mipmap.ic_credit : R.mipmap.ic_debit));
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public void setOnItemClickListener(HistoryClickListener listener) {
        this.listener = listener;
    }

    public interface HistoryClickListener {
        void onItemClick(View view, int position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        LinearLayout itemHolder;
        TextView amount;
        TextView description;
        LinearLayout dateHolder;
        TextView date;
        ImageView typeIcon;

        HistoryViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            itemHolder = itemView.findViewById(R.id.itemHolder);
            amount = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            dateHolder = itemView.findViewById(R.id.dateHolder);
            date = itemView.findViewById(R.id.date);
            typeIcon = itemView.findViewById(R.id.historyType);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time; getAdapterPosition can return NO_POSITION
                // while updates are pending, so the listener may receive -1.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

/*
 * Lists PromotionModel entries as cards in a RecyclerView, showing title, description, an optional
 * expiry date and whether the promotion is in use. Binding sets each card's vertical margins by
 * position, using the same rule as the promo history list, and then fills the text fields. Row
 * taps go from each view holder to the listener given to setOnItemClickListener, along with the
 * holder's adapter position. Nothing happens on a tap while no listener is set.
 */
package com.adapter.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.AppUtils;
import com.torrovik.user.R;
import com.model.PromotionModel;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

    private Context context;
    private List<PromotionModel> promotions;
    private PromotionClickListener listener;

    public PromotionAdapter(Context context, List<PromotionModel> promotions) {
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_promotion, parent, false);
        return new PromotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position) {
        PromotionModel item = promotions.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        int top = AppUtils.dpToPx(context, 10);
        int bottom = AppUtils.dpToPx(context, 5);
        // A lone card gets 10dp above and below. Otherwise the first card has 10dp on top, the
        // last 10dp at the bottom, and every inner edge 5dp, giving 10dp between neighbours. For
        // example, with two items row 0 is 10/5 and row 1 is 5/10.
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
        // The margin change needs a fresh layout pass before it shows.
        holder.cardView.requestLayout();
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // Both branches set visibility, so a recycled row that showed a date hides it when the new
        // promotion has none; null and empty dates count alike.
        if (!TextUtils.isEmpty(item.getExpiredDate())) {
            holder.expiredTime.setText(item.getExpiredDate());
            holder.dateHolder.setVisibility(View.VISIBLE);
        } else {
            holder.dateHolder.setVisibility(View.GONE);
        }
        // The status text comes from string resources, so it follows the device language.
        holder.usedStatus.setText(item.isUsing() ? context.getString(R.string.text_using) : context.getString(R.string.text_not_using));
    }

    @Override
    public int getItemCount() {
        // The list is read directly here and in onBindViewHolder, so it must not be null.
        return promotions.size();
    }

    public void setOnItemClickListener(PromotionClickListener listener) {
        this.listener = listener;
    }

    public interface PromotionClickListener {
        void onItemClick(View view, int position);
    }

    public class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        LinearLayout itemHolder;
        TextView title;
        TextView description;
        LinearLayout dateHolder;
        TextView expiredTime;
        TextView usedStatus;

        PromotionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            itemHolder = itemView.findViewById(R.id.itemHolder);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            dateHolder = itemView.findViewById(R.id.dateHolder);
            expiredTime = itemView.findViewById(R.id.expiredTime);
            usedStatus = itemView.findViewById(R.id.usedStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time rather than bind time, so it reflects moves
                // since binding, but it can be NO_POSITION while updates are pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

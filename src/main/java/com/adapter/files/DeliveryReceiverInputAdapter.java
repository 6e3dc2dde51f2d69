/*
 * Drives an editable list of delivery receivers in a RecyclerView, with row taps, remove actions,
 * drag reordering and swipe removal. bindReceiver fills each row from the DeliveryInfoInput list
 * and shows prompt strings where phone or location are missing. Taps go to ItemClickListener with
 * the live adapter position. Removal from the icon or from a swipe goes to ReceiverRemoveListener,
 * which therefore must be set before swipes happen. setReadOnly rewrites every input's edit flag
 * and rebinds, and onMove reorders the shared list in place, so the caller's list is changed by
 * drags.
 */
package com.adapter.files;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrovik.user.R;
import com.model.DeliveryInfoInput;
import com.renrolin.ItemStateListener;
import com.renrolin.SwipeMoveListener;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class DeliveryReceiverInputAdapter extends RecyclerView.Adapter implements SwipeMoveListener {
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private ReceiverRemoveListener removeListener;
    private List<DeliveryInfoInput> inputs;
    /**
     * When true, remove icons stay hidden whatever each input's own edit flag says.
     */
    private boolean readOnly = false;

    public DeliveryReceiverInputAdapter(Context context, List<DeliveryInfoInput> inputs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inputs = inputs;
    }

    @Override
    public ReceiverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ReceiverViewHolder inflateViewHolder(ViewGroup parent, int Type) {
        View v = inflater.inflate(R.layout.item_delivery_receiver, parent, false);
        return new ReceiverViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindReceiver((ReceiverViewHolder) holder, position);
    }

    public void bindReceiver(ReceiverViewHolder holder, final int position) {
        DeliveryInfoInput input = getInput(position);
        holder.titleView.setText(getItemCount() > 1 ? String.format(context.getString(R.string.title_receiver_count), String.valueOf(position + 1)) : context.getString(R.string.title_receiver));
        holder.divider.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        // The remove icon appears only for an editable input that already has a phone while the
        // adapter is not read-only; INVISIBLE keeps the header layout steady.
        holder.removeIcon.setVisibility(input.isCanEdit() && !TextUtils.isEmpty(input.getPhone()) && !readOnly ? View.VISIBLE : View.INVISIBLE);
        // The tag holds the position at bind time; onMove rebinds the affected rows, so after a
        // drag the tag matches the row's new slot.
        holder.removeIcon.setTag(position);
        // Without a remove listener the click handler is set to null, so a recycled row never
        // keeps a handler from an earlier bind.
        holder.removeIcon.setOnClickListener(removeListener != null ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeListener.onRemove((Integer) view.getTag());
                    }
                } : null);

        if (!TextUtils.isEmpty(input.getPhone())) {
            holder.infoView.setText((!TextUtils.isEmpty(input.getName()) ? input.getName() + "  |  " : "") + input.getPhone());
        } else {
            // An input with no phone yet shows the add-receiver hint in place of contact details.
            holder.infoView.setText(R.string.hint_add_receiver);
        }

        if (input.getLocationInput() != null) {
            holder.locationView.setText(input.getLocationInput().getAddress());
        } else {
            // A null location input shows the prompt to enter the receiver location.
            holder.locationView.setText(R.string.title_input_receiver_location);
        }

        // Same COD display as the detail list: for 85000 the row reads "85,000" followed by the
        // locale's VND symbol, and the icon and amount are hidden for zero or less.
        if (input.getCod() > 0) {
            holder.codIcon.setVisibility(View.VISIBLE);
            holder.codPriceView.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#,###");
            String formatted = formatter.format(input.getCod());
            holder.codPriceView.setText(formatted + Currency.getInstance("VND").getSymbol());
        } else {
            holder.codIcon.setVisibility(View.GONE);
            holder.codPriceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(input.getCategory())) {
            holder.categoryView.setText("- " + input.getCategory());
        } else {
            holder.categoryView.setText("");
        }

        if (!TextUtils.isEmpty(input.getWeight())) {
            holder.weightView.setText("- " + input.getWeight());
        } else {
            holder.weightView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return inputs.size();
    }

    @Override
    public boolean onMove(int src, final int dest) {
        // Swaps only the two neighbouring slots. The move keeps the dragged row's holder, so the
        // drag goes on; the rows in between are rebound in place (a payload keeps their holders),
        // because the titles and dividers depend on position.
        Collections.swap(inputs, src, dest);
        notifyItemMoved(src, dest);
        // Moving from position 4 to 3 rebinds positions 3 and 4 (start min(4,3)=3, count
        // |4−3|+1=2), which refreshes their titles, dividers and remove-icon tags.
        notifyItemRangeChanged(Math.min(src, dest), Math.abs(src - dest) + 1, Boolean.TRUE);
        // Always true, so every drag step the touch helper proposes is accepted.
        return true;
    }

    @Override
    public void onSwiped(int position) {
        // Swipes do not change the list here; the listener must remove the input and notify the
        // adapter.
        removeListener.onRemove(position);
    }

    /**
     * Writes !readOnly into every input's canEdit, so leaving read-only mode makes all inputs
     * editable again, including ones that were locked before. An empty or null list only stores
     * the flag and triggers no rebind.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (inputs != null && inputs.size() > 0) {
            for (int i = 0; i < inputs.size(); i++) {
                inputs.get(i).setCanEdit(!readOnly);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Hands out the stored object itself, so changes a caller makes to it show up at the next
     * bind.
     */
    public DeliveryInfoInput getInput(int position) {
        return inputs.get(position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setRemoveListener(ReceiverRemoveListener listener) {
        removeListener = listener;
    }

    /**
     * The whole row is clickable, and the ItemStateListener callbacks tint the row light grey
     * while selected and make it transparent when cleared.
     */
    public class ReceiverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemStateListener {
        View divider;
        TextView titleView;
        ImageView removeIcon;
        TextView infoView;
        TextView locationView;
        ImageView codIcon;
        TextView codPriceView;
        TextView categoryView;
        TextView weightView;

        ReceiverViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            titleView = (TextView) view.findViewById(R.id.tvReceiverTitle);
            removeIcon = (ImageView) view.findViewById(R.id.removeReceiverIcon);
            infoView = (TextView) view.findViewById(R.id.receiverInfo);
            locationView = (TextView) view.findViewById(R.id.receiverLocation);
            codIcon = (ImageView) view.findViewById(R.id.codMoneyImage);
            codPriceView = (TextView) view.findViewById(R.id.codPrice);
            categoryView = (TextView) view.findViewById(R.id.receiverCategory);
            weightView = (TextView) view.findViewById(R.id.receiverWeight);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports getAdapterPosition() rather than the bind-time position, so taps after a
            // drag point at the current slot; it can be RecyclerView.NO_POSITION while layout
            // updates are pending.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public void onSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onCleared() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ReceiverRemoveListener {
        void onRemove(int position);
    }
}

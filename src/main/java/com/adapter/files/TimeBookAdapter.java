/*
 * Binds a list of ItemInfo entries to list rows, each showing a label, a count out of nine, and a
 * bar whose width weight is derived from that count. getView inflates a row only when no recycled
 * row is given. It caches the row's three views in an ItemViewHolder stored as the row's tag, and
 * later calls for recycled rows read the holder back from that tag.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovik.user.R;

import java.util.ArrayList;

public class TimeBookAdapter extends BaseAdapter {
    private ArrayList<ItemInfo> items;
    private LayoutInflater inflater;
    private Context context;

    public TimeBookAdapter(Context context, ArrayList<ItemInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ItemInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;

        // Only fresh rows are inflated and searched; a recycled row brings its holder through the
        // tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.design_item_time_book, null);

            viewHolder = new ItemViewHolder();

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.timeTitle);
            viewHolder.remainingText = (TextView) convertView.findViewById(R.id.remainingAmount);
            viewHolder.selectedLayout = (LinearLayout) convertView.findViewById(R.id.selectedAmount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        ItemInfo itemInfo = this.items.get(position);
        viewHolder.titleText.setText(itemInfo.getLabel());
        viewHolder.remainingText.setText("Còn lại " + itemInfo.getCount() + "/9 chỗ");

        // The weight grows with the number of taken seats out of 9
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, (9 - itemInfo.getCount()));

        // A width of 0 lets the weight alone decide the share. With a count of 3 the weight is 6,
        // which is split against the weights of sibling views.
        viewHolder.selectedLayout.setLayoutParams(linearLayoutParams);

        return convertView;
    }

    static class ItemViewHolder {
        TextView titleText;
        TextView remainingText;
        LinearLayout selectedLayout;
    }
}

/*
 * Feeds a drawer menu list from MenuItem2 entries, each with an id, an icon resource and a title.
 * getView inflates a row only when no recycled view is offered and keeps its views in a
 * MenuViewHolder stored as the view's tag. Icon and title are rebound on every call, so a reused
 * row always shows its current item.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovik.user.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem2> items;
    /**
     * Static and shared by all instances: the last row view inflated. It is not updated when a row
     * is reused.
     */
    public static View lastView;

    public DrawerMenuAdapter(ArrayList<MenuItem2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the menu item ids, not list positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MenuViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout params on the row's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, null);

            holder = new MenuViewHolder(convertView);

            convertView.setTag(holder);

            lastView = convertView;

        } else {

            // A recycled view always carries the holder that was set when it was inflated.
            holder = (MenuViewHolder) convertView.getTag();
        }

        holder.bind(items.get(position));
        return convertView;
    }

    private static class MenuViewHolder {
        ImageView icon;
        TextView title;

        MenuViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.menuIcon);
            title = (TextView) itemView.findViewById(R.id.menuTitleTxt);
        }

        void bind(MenuItem2 item) {
            icon.setImageResource(item.iconRes);
            title.setText(item.title);
        }
    }

    public static class MenuItem2 {
        String title;
        int iconRes;
        int id;

        public MenuItem2(int id, int iconRes, String title) {

            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getId() {
            return id;
        }
    }
}

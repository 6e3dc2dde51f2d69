/*
 * Feeds a list of strings to a list view with stable item ids, built once in the constructor by
 * mapping each string to its index. getView reuses or inflates the row layout, puts the string
 * into the R.id.text view and hides the divider on the last row. A duplicate string maps to the
 * index of its last occurrence, so rows with equal text share one id.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrovik.user.R;

import java.util.HashMap;
import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String> {

    private Context context;

    private int layoutResourceId;
    /**
     * Built only in the constructor: ["a","b","a"] gives a→2 and b→1, size 2, and strings added
     * later have no entry.
     */
    HashMap<String, Integer> itemPositions = new HashMap<>();
    int listTag;

    public StringArrayAdapter(Context context, int layoutResource, List<String> list, int tag) {
        super(context, layoutResource, list);
        this.context = context;
        this.layoutResourceId = layoutResource;
        for (int i = 0; i < list.size(); i++) {
            itemPositions.put(list.get(i), i);
        }
        listTag = tag;
    }


    public long getItemId(int position) {
        String item = getItem(position);
        // The id is the string's index in the construction-time list, so it stays with the text
        // rather than the current row.
        return itemPositions.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A null root means the layout's own root layout params are not applied; the list view
            // sets its own when adding the row.
            row = inflater.inflate(layoutResourceId, null);
        }

        String item = getItem(position);
        if (item != null) {
            TextView text = (TextView) row.findViewById(R.id.text);
            if (text != null)
                text.setText(item);

        }

        // The last row has no divider
        View divider = row.findViewById(com.torrovik.user.R.id.divider);
        // Uses the number of distinct strings mapped at construction: with four distinct items,
        // rows 0–2 show a divider and row 3 hides it (GONE).
        divider.setVisibility(position < itemPositions.size() - 1 ? View.VISIBLE : View.GONE);

        return row;
    }
}

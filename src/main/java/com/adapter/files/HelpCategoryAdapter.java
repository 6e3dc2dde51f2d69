/*
 * Lists help categories in a RecyclerView, each a string map whose vTitle is shown. The overridden
 * create and bind methods delegate to createHolder and bindHolder. Taps on the title text, not on
 * the whole row, are passed by position to the OnCategoryClickListener. The row's arrow is rotated
 * when the stored layout direction is right-to-left.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpCategoryAdapter extends RecyclerView.Adapter<HelpCategoryAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    Context context;
    /**
     * Used on each bind to read the stored layout direction.
     */
    public GeneralFunctions generalFunctions;
    ArrayList<HashMap<String, String>> items;

    private OnCategoryClickListener listener;

    public HelpCategoryAdapter(Context applicationContext,
                               ArrayList<HashMap<String, String>> items, GeneralFunctions generalFunctions) {
        this.context = applicationContext;
        this.items = items;
        this.generalFunctions=generalFunctions;

    }

    /**
     * Every row uses the same layout, so the type argument is unused.
     */
    public CategoryViewHolder createHolder(ViewGroup vg, int i) {

        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_design_category_help, vg, false);

        return new CategoryViewHolder(view);
    }

    public void bindHolder(final CategoryViewHolder holder, final int position) {
        HashMap<String, String> currentObj = items.get(position);
        holder.titleText.setText(currentObj.get("vTitle"));

        // Only the title view reacts to taps, and taps made before setListener is called are
        // dropped.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(position);
                }
            }
        });
        // Both branches hide the separator, so it is gone on every row, including the last.
        if (position == items.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        // Both reads must return the RTL constant, and an empty stored value already fails the
        // first test. A rotation of -270 degrees gives the same angle as +90.
        if (!generalFunctions.retrieveValue(AppConstants.LAYOUT_DIRECTION_KEY).equals("") && generalFunctions.retrieveValue(AppConstants.LAYOUT_DIRECTION_KEY).equals(AppConstants.LAYOUT_DIRECTION_RTL)) {
            holder.arrow.setRotation(-270);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
        bindHolder((CategoryViewHolder) viewHolder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public View separator;
        ImageView arrow;

        public CategoryViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.titleTxt);
            separator =  view.findViewById(R.id.seperationLine);
            arrow= (ImageView)view.findViewById(R.id.imagearrow);
        }
    }

}

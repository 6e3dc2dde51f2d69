/*
 * Feeds an ExpandableListView of FAQ entries. groupTitles gives the headers in order, and
 * childrenMap gives the answers for each title. Each header row shows the question and embeds the
 * group's first answer as HTML in a WebView inside a collapsible container. Tapping the header
 * card shows or hides that answer in place, so answer text appears in the header row rather than
 * in child rows. Every title must map to a list with at least one entry, because getChildrenCount
 * and getGroupView both look the list up by title.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;

import java.util.HashMap;
import java.util.List;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    private HashMap<String, List<String>> childrenMap;

    /**
     * Turns an answer string into the HTML page that the header's WebView loads.
     */
    private GeneralFunctions formatter;

    public FaqExpandableAdapter(Context context, List<String> groupTitles, HashMap<String, List<String>> childrenMap) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenMap = childrenMap;

        formatter = new GeneralFunctions(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children are found through the group's title, so two groups with the same title share
        // one answer list.
        return childrenMap.get(groupTitles.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.help_answers_list_item, null);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Like child ids, the group id is just the position and changes when the list is
        // reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.questions_answer_list_header, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.questionTxt);
        txtListChild.setText(headerTitle);
        final ImageView indicatorTxt = convertView.findViewById(R.id.indicatorImg);
        final LinearLayout layout = convertView.findViewById(R.id.container);
        CardView dataArea = convertView.findViewById(R.id.datarea);

        // The answer of each question is shown as HTML in a fresh WebView
        final WebView webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        // A reused header still holds the WebView from its previous group; clearing it first keeps
        // exactly one answer in the container.
        layout.removeAllViewsInLayout();
        layout.addView(webView);
        // Only the group's first answer is rendered; further entries in its list count as children
        // but are not drawn here.
        String answer = (String) getChild(groupPosition, 0);
        // A null base URL loads the HTML with no origin, and the page is rebuilt on every bind of
        // the header.
        webView.loadDataWithBaseURL(null, formatter.buildHtml(webView.getContext(), answer), "text/html", "UTF-8", null);
        // The whole card toggles the container itself instead of relying on the list's group
        // expansion.
        dataArea.setOnClickListener(v -> toggleLayout(layout, indicatorTxt, v));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable, so the list gives them no selection
        // behaviour.
        return false;
    }

    /**
     * Flips the container between GONE and VISIBLE and swaps the arrow to match; any state other
     * than GONE, including INVISIBLE, collapses it.
     */
    private static void toggleLayout(LinearLayout container, ImageView indicatorImg, View v) {
        if (container.getVisibility() == View.GONE) {
            indicatorImg.setImageResource(R.drawable.ic_arrow_up);
            container.setVisibility(View.VISIBLE);
        } else {
            indicatorImg.setImageResource(R.drawable.ic_arrow_down);
            container.setVisibility(View.GONE);
        }
    }
}

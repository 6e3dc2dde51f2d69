/*
 * Shows suggestion cards with a banner image, title, description and action label, and turns a tap
 * into an in-app action or a link. Binding sets horizontal margins by position, loads the banner
 * with Glide and fills the texts; the card's click listener then dispatches on the suggestion's
 * vUrl. Four action: values start the invite screen, start the main screen in car or truck booking
 * mode, or build a Firebase dynamic invite link. Any other non-empty value is opened as a URL.
 * userProfileJson and formatter come from the caller and are only used by these actions.
 */
package com.adapter.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.AppUtils;
import com.common.IntentUtils;
import com.common.AppPreferences;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.InviteFriendsActivity;
import com.torrovik.user.MainActivity;
import com.torrovik.user.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.model.response.SuggestionData;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    private Activity activity;
    private GeneralFunctions formatter;
    /**
     * Passed unchanged to the invite screen under the key UserProfileJson.
     */
    private String userProfileJson;
    private List<SuggestionData> suggestions;

    public SuggestionAdapter(Activity activity, GeneralFunctions formatter, String userProfileJson, List<SuggestionData> suggestions) {
        this.activity = activity;
        this.formatter = formatter;
        this.userProfileJson = userProfileJson;
        this.suggestions = suggestions;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        final SuggestionData item = suggestions.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        // Outer edges of the row get 10dp and inner edges 5dp, so neighbouring cards sit 10dp
        // apart. With three items, card 0 has left 10 and right 5, card 1 has 5 and 5, and card 2
        // has 5 and 10. A single card gets 10 on both sides. Top and bottom margins keep their
        // layout values.
        int parentW = AppUtils.dpToPx(activity, 10);
        int w = AppUtils.dpToPx(activity, 5);
        if (position == 0) {
            if (getItemCount() == 1) {
                params.setMargins(parentW, params.topMargin, parentW, params.bottomMargin);
            } else {
                params.setMargins(parentW, params.topMargin, w, params.bottomMargin);
            }
        } else if (position < getItemCount() - 1) {
            params.setMargins(w, params.topMargin, w, params.bottomMargin);
        } else {
            params.setMargins(w, params.topMargin, parentW, params.bottomMargin);
        }
        // The new margins take effect only after another layout pass.
        holder.cardView.requestLayout();
        // An empty or null image URL still goes through Glide with the placeholder resource, so a
        // recycled banner never keeps the previous image.
        if (!TextUtils.isEmpty(item.getVImage())) {
            Glide.with(activity).load(item.getVImage()).placeholder(R.drawable.empty_placeholder).error(R.drawable.empty_placeholder).into(holder.banner);
        } else {
            Glide.with(activity).load(Integer.valueOf(R.drawable.empty_placeholder)).placeholder(R.drawable.empty_placeholder).error(R.drawable.empty_placeholder).into(holder.banner);
        }
        // Null fields become empty text so recycled rows don't keep old values.
        holder.title.setText(!TextUtils.isEmpty(item.getVTitle()) ? item.getVTitle() : "");
        holder.description.setText(!TextUtils.isEmpty(item.getTDescription()) ? item.getTDescription() : "");
        holder.action.setText(!TextUtils.isEmpty(item.getVActionText()) ? item.getVActionText() : "");

        // The listener captures this row's item, and each bind replaces the previous listener.
        holder.itemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty vUrl makes the tap do nothing. The action: values are matched ignoring
                // case and checked before the generic URL case, so they are never opened as links.
                if (!TextUtils.isEmpty(item.getVUrl())) {
                    if ("action:share".equalsIgnoreCase(item.getVUrl())) {
                        Bundle bn = new Bundle();
                        bn.putString("UserProfileJson", userProfileJson);
                        new ActivityLauncher(activity).startAct(InviteFriendsActivity.class, bn);
                    } else if ("action:book_car".equalsIgnoreCase(item.getVUrl())) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        // Car and truck booking open the same main screen and differ only in the
                        // cartype extra; both set reserver to true.
                        intent.putExtra("cartype", "gocar");
                        intent.putExtra("reserver", true);
                        activity.startActivity(intent);
                    } else if ("action:book_truck".equalsIgnoreCase(item.getVUrl())) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("cartype", "gotruck");
                        intent.putExtra("reserver", true);
                        activity.startActivity(intent);
                    } else if ("action:move_to_gv".equalsIgnoreCase(item.getVUrl())) {
                        // Nothing opens right away; the link is opened later, once shortening
                        // finishes.
                        createInviteLink();
                    } else {
                        IntentUtils.openUrl(activity, item.getVUrl());
                    }
                }
            }
        });
    }

    // Builds a dynamic invite link for the current passenger and passes its short form on
    private void createInviteLink() {
        // Any exception thrown while building either link is caught here and ends the action with
        // no visible effect.
        try {
            // The token defaults to empty when none is stored, and the link is still built with
            // it.
            String token = AppPreferences.INSTANCE.getString(activity, "currentUserToken", "");
            // The long link carries the member id and the token as query parameters on the
            // invite_link resource, under the url_page_link_prefix domain, with Android, iOS and
            // social preview parameters attached.
            DynamicLink link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(activity.getString(R.string.invite_link) + "?passenger_id=" + formatter.getMemberId() + "&token=" + token))
                    .setDomainUriPrefix(activity.getString(R.string.url_page_link_prefix))
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.passenger")
                            .build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.taxi")
                            .setAppStoreId("YOUR_APP_STORE_ID")
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .build())
                    .buildDynamicLink();
            // A second builder asks the Dynamic Links service to shorten the long URI
            // asynchronously. Passing the activity to the completion listener ties the callback to
            // the activity's lifecycle, so the callback is dropped once the activity stops.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(link.getUri())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // A failed request, or one with a missing result or empty short link,
                            // leaves the tap with no visible effect.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Uri shortLink = task.getResult().getShortLink();
                                if (shortLink != null && !TextUtils.isEmpty(shortLink.toString())) {
                                    IntentUtils.openUrl(activity, shortLink.toString());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is replaced here by an empty one, which then backs the adapter and shows
        // zero cards.
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }
        return suggestions.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        LinearLayout itemHolder;
        ImageView banner;
        TextView title;
        TextView description;
        TextView action;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            itemHolder = itemView.findViewById(R.id.itemHolder);
            banner = itemView.findViewById(R.id.banner);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            action = itemView.findViewById(R.id.action);
        }
    }
}

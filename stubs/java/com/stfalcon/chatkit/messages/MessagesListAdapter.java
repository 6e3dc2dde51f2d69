/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the adapter of the
 * message list. Newest message first (the list is drawn bottom-up); incoming messages on the
 * left with the author's avatar, outgoing ones on the right; a date header above the first
 * message of each day. Only what the app uses.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    /**
     * Called when a registered view of a message item is clicked.
     */
    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    /**
     * There are only two view types, each holding image, text and time in one bubble. ChatKit uses
     * separate text and image message layouts plus its own date header items.
     */
    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_OUTGOING = 2;

    private final String senderId;
    private final ImageLoader imageLoader;
    /**
     * The list holds messages only, newest first. ChatKit's adapter also keeps date header entries
     * in its item list. Here getItemCount equals getMessagesCount, whereas in ChatKit getItemCount
     * exceeds the message count whenever headers exist.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private DateFormatter.Formatter dateHeadersFormatter;
    private RecyclerView recyclerView;

    /**
     * @param senderId    the user id of this device's user: their messages are outgoing
     * @param imageLoader loads avatars and image messages; may be null
     */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * Listens to clicks on the view with this id in each message item (e.g. the avatar,
     * R.id.messageUserAvatar).
     */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.append(viewId, listener);
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    /**
     * Adds the newest message; with scroll true the list moves to it.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        // Unlike ChatKit, no separate header item is inserted when a message starts a new day. The
        // header is worked out at bind time by comparing a message with its neighbour.
        items.add(0, message);
        notifyItemInserted(0);
        // The header of the message that was newest may change (same day: no header above it).
        if (items.size() > 1) {
            notifyItemChanged(1);
        }
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public int getMessagesCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        return outgoing ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent.getContext(), viewType == VIEW_TYPE_OUTGOING);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        Date createdAt = message.getCreatedAt();
        // The list is newest first, so the message shown above this one is at position + 1.
        boolean firstOfDay = position == items.size() - 1
                || !DateFormatter.isSameDay(createdAt, items.get(position + 1).getCreatedAt());
        if (firstOfDay && createdAt != null) {
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.dateHeader.setText(dateHeadersFormatter != null
                    ? dateHeadersFormatter.format(createdAt)
                    : DateFormatter.format(createdAt, "d MMMM yyyy"));
        } else {
            holder.dateHeader.setVisibility(View.GONE);
        }

        String imageUrl = message instanceof MessageContentType.Image
                ? ((MessageContentType.Image) message).getImageUrl() : null;
        if (imageUrl != null && imageLoader != null) {
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.image, imageUrl, message);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        String text = message.getText();
        holder.text.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        holder.text.setText(text);
        holder.time.setText(DateFormatter.format(createdAt, "HH:mm"));

        if (holder.avatar != null) {
            String avatar = message.getUser() == null ? null : message.getUser().getAvatar();
            if (avatar != null && !avatar.isEmpty() && imageLoader != null) {
                imageLoader.loadImage(holder.avatar, avatar, null);
            } else {
                holder.avatar.setImageDrawable(null);
            }
        }

        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
            }
        }
    }

    /**
     * One message item, built in code: date header, then a row with the avatar (incoming only)
     * and the bubble (image, text, time).
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView dateHeader;
        final ImageView avatar;
        final ImageView image;
        final TextView text;
        final TextView time;

        MessageViewHolder(Context context, boolean outgoing) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = dp(context, 8);
            root.setPadding(pad, pad / 2, pad, pad / 2);

            dateHeader = new TextView(context);
            dateHeader.setGravity(Gravity.CENTER_HORIZONTAL);
            dateHeader.setTextColor(Color.GRAY);
            root.addView(dateHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(outgoing ? Gravity.END : Gravity.START);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (outgoing) {
                avatar = null;
            } else {
                avatar = new ImageView(context);
                // ChatKit's own id of the avatar view, so registerViewClickListener finds it.
                int avatarId = context.getResources().getIdentifier("messageUserAvatar", "id", context.getPackageName());
                // The id is set only if the app's own package defines a messageUserAvatar id
                // resource. ChatKit's layouts carry that id themselves. Without that resource,
                // listeners registered for the avatar find no view here.
                if (avatarId != 0) {
                    avatar.setId(avatarId);
                }
                int size = dp(context, 36);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);
                avatarParams.setMarginEnd(pad);
                row.addView(avatar, avatarParams);
            }

            LinearLayout bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(context, 12));
            background.setColor(outgoing ? Color.rgb(0xD8, 0xEE, 0xFF) : Color.rgb(0xEE, 0xEE, 0xEE));
            bubble.setBackground(background);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(dp(context, 200));
            bubble.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text = new TextView(context);
            text.setTextColor(Color.BLACK);
            bubble.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}

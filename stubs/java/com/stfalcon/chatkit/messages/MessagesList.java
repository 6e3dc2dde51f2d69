/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the list of chat
 * messages, newest at the bottom. Only what the app uses.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter's first item (the newest message) is shown at the bottom.
     */
    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        // ChatKit turns off only change animations; this stub turns off all item animations.
        setItemAnimator(null);
        setLayoutManager(layoutManager);
        super.setAdapter(adapter);
    }
}

/*
 * Binds MesDetailActivity's five view fields the same way: a back image, a title text, a loading
 * container, and chatkit's MessagesList and MessageInput, all found under source by id. unbind
 * sets them back to null and is allowed once per binding.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public class MesDetailActivity_ViewBinding implements Unbinder {
    private MesDetailActivity target;

    public MesDetailActivity_ViewBinding(MesDetailActivity target, View source) {
        this.target = target;

        // btnBack is found at backImgView and typed as ImageView, not a button class.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.backImgView, "field 'btnBack'", ImageView.class);
        target.titleTxt = Utils.findRequiredViewAsType(source, R.id.titleTxt, "field 'titleTxt'", TextView.class);
        target.mLoadingMessages = Utils.findRequiredViewAsType(source, R.id.loadingMessages, "field 'mLoadingMessages'", LinearLayout.class);
        target.mMessagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'mMessagesList'", MessagesList.class);
        target.mMessageInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'mMessageInput'", MessageInput.class);
    }

    @Override
    public void unbind() {
        MesDetailActivity target = this.target;
        // Throws on a repeat call, since the first unbind set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.titleTxt = null;
        target.mLoadingMessages = null;
        target.mMessagesList = null;
        target.mMessageInput = null;
    }
}

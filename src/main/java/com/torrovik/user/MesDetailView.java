/*
 * The screen contract the chat presenter needs: a recipient id and a Context.
 */
package com.torrovik.user;

import android.content.Context;

import com.ui.BaseView;

public interface MesDetailView extends BaseView<MessageDetailPresenter> {
    String getRecipientId();

    Context getContext();
}

/*
 * Presents one chat conversation. The sender id is built once from the stored member id.
 * showStatus records the requested id, looks up the conversation, and on the first non-empty
 * result registers one observer. That observer adds incoming messages for the screen's trip to the
 * top of the adapter. showDetail sends a message, and if no conversation was found yet, it retries
 * showStatus with the last requested id. conversationId, pendingId and messageObserver are shared
 * across these callbacks, and stopObserving detaches the observer so that a later lookup can
 * register again.
 */
package com.torrovik.user;

import android.text.TextUtils;
import android.util.Log;

import com.common.DateUtils;
import com.zenvitor.files.ChatDataStore;
import com.zenvitor.files.ChatMessenger;
import com.zenvitor.files.DataCallback;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MessageSendCallback;
import com.model.MesDetailModel;
import com.model.User;
import com.model.chat.Message;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.ui.BasePresenterImpl;

import java.util.Date;
import java.util.UUID;

public class MesDetailPresenterImpl extends BasePresenterImpl<MesDetailView> implements MessageDetailPresenter {
    /**
     * For member id 42 this is "passenger_42". It is used both as the message sender and as a
     * lookup key.
     */
    String senderId;
    private String conversationId;
    /**
     * This is the last id given to showStatus, which a successful send reuses for a retry.
     */
    private String pendingId;
    /**
     * Non-null only while an observer is registered, and it guards against registering twice.
     */
    private DataCallback messageObserver;
    private String TAG = "MesDetailPresenterImpl";
    GeneralFunctions sessionManager;

    public MesDetailPresenterImpl(MesDetailView view) {
        super(view);
        sessionManager = new GeneralFunctions(view.getContext());
        senderId = "passenger_" + sessionManager.getMemberId();
    }

    @Override
    public void showDetail(MesDetailModel model) {
        Log.d(TAG, "addMessenger: " + senderId + "    " + getView().getRecipientId());
        // The recipient is read from the view at each send.
        ChatMessenger.getInstance().sendMessage(model, senderId, getView().getRecipientId(), new MessageSendCallback() {
            @Override
            public void onResult(String messageId) {
            }

            @Override
            public void onSuccess(Void aVoid) {
                // No conversation known yet: look it up again with the last requested id
                if (TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(pendingId)) {
                    showStatus(pendingId);
                }
            }

            @Override
            public void onError(String err) {
                sessionManager.showError();
            }
        });
    }

    @Override
    public void showStatus(String pendingId) {
        // The id is stored before the lookup, so a send that succeeds before a conversation exists
        // can repeat the lookup.
        this.pendingId = pendingId;
        ChatDataStore.getInstance().findConversation(senderId, pendingId, new DataCallback() {
            @Override
            public void onData(MesDetailModel data) {

            }

            @Override
            public void onValue(String s) {
                conversationId = s;
                if (conversationId == null) {
                    ((MesDetailActivity) getView()).showErrorDialog();
                    return;
                }
                ((MesDetailActivity) getView()).hideLoading();
                // An empty id hides loading but starts no message observer, and a repeated
                // lookup starts no second one.
                if (TextUtils.isEmpty(conversationId) || messageObserver != null) return;
                messageObserver = new DataCallback() {
                    @Override
                    public void onValue(String err) {

                    }

                    @Override
                    public void onData(MesDetailModel data) {
                        Log.d("DATA", "onData: " + data.toString());
                        // Messages whose trip id differs from the screen's trip are dropped.
                        if (data.getTripId().equals(((MesDetailActivity) getView()).tripId)) {
                            MessagesListAdapter<Message> adapter = ((MesDetailActivity) getView()).getMessagesAdapter();
                            // A new random id is made on each delivery, so a message delivered
                            // twice is shown twice.
                            String id = UUID.randomUUID().toString();
                            String index = "0";
                            // Index "0" marks the member's own messages and "1" marks everyone
                            // else's.
                            if (("passenger_" + sessionManager.getMemberId()).equals(data.getFromID())) {
                                index = "0";
                            } else {
                                index = "1";
                            }
                            // The display name is the raw sender id, and the avatar is left empty.
                            String name = data.getFromID();
                            String avatar = "";
                            com.model.chat.User user = new com.model.chat.User(index, name, avatar, new User(), true);
                            String text = data.getContent();
                            // The seconds-or-milliseconds rule in DateUtils.toDate decides the
                            // shown time.
                            Date createdAt = DateUtils.toDate(data.getTimestamp());
                            // The message is inserted at the adapter's start, and the list scrolls
                            // to it.
                            adapter.addToStart(new Message(id, user, text, createdAt), true);
                        }
                    }
                };
                ChatDataStore.getInstance().observeMessages(conversationId, messageObserver);
            }
        });
    }

    @Override
    public void stopObserving() {
        if (messageObserver != null) {
            // Detaches from the conversation id held now. Clearing the field lets showStatus
            // register a new observer.
            ChatDataStore.getInstance().stopObserving(conversationId, messageObserver);
            messageObserver = null;
        }
    }

    @Override
    public void showMessage(String content) {

    }
}

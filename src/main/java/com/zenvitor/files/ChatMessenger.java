package com.zenvitor.files;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.model.MesDetailModel;

import java.util.UUID;

/**
 * Sends a chat message: it is stored in the conversation of the two users ({@link ChatDataStore}),
 * whose observers show it. The other side is told through the backend
 * (APIService.sendTripMessageNotification), which the chat screen calls next to this.
 * Callbacks run on the main thread.
 */
public final class ChatMessenger {

    private static ChatMessenger instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChatMessenger() {
    }

    public static synchronized ChatMessenger getInstance() {
        if (instance == null) {
            instance = new ChatMessenger();
        }
        return instance;
    }

    public void sendMessage(MesDetailModel message, String senderId, String receiverId, MessageSendCallback callback) {
        // Nothing is stored for an empty message, and the error still arrives on the main thread.
        if (message == null || TextUtils.isEmpty(message.getContent())) {
            mainHandler.post(() -> callback.onError("empty message"));
            return;
        }
        if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(receiverId)) {
            mainHandler.post(() -> callback.onError("unknown sender or receiver"));
            return;
        }
        // The id is only reported through onResult; the stored message does not carry it.
        String messageId = UUID.randomUUID().toString();
        ChatDataStore.getInstance().addMessage(senderId, receiverId, message);
        mainHandler.post(() -> {
            // onResult always comes before onSuccess, and both are in one main-thread task.
            callback.onResult(messageId);
            callback.onSuccess(null);
        });
    }
}

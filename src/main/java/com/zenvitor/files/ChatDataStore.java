package com.zenvitor.files;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.model.MesDetailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The chat conversations of this app process, kept in memory: one conversation per pair of
 * participants, holding its messages in the order they were sent. Observers of a conversation get
 * its messages so far and then each new one, until they stop observing. Callbacks run on the main
 * thread.
 */
public final class ChatDataStore {

    private static ChatDataStore instance;

    private final Map<String, String> conversationIds = new HashMap<>();
    private final Map<String, List<MesDetailModel>> messages = new HashMap<>();
    private final Map<String, List<DataCallback>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChatDataStore() {
    }

    public static synchronized ChatDataStore getInstance() {
        if (instance == null) {
            instance = new ChatDataStore();
        }
        return instance;
    }

    /**
     * Hands the id of the conversation between the two users to callback.onValue: "" when they
     * have no conversation yet, null when a user id is missing (the lookup cannot be made).
     */
    public void findConversation(String userId, String otherUserId, DataCallback callback) {
        final String conversationId;
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(otherUserId)) {
            conversationId = null;
        } else {
            synchronized (this) {
                String id = conversationIds.get(pairKey(userId, otherUserId));
                conversationId = id == null ? "" : id;
            }
        }
        mainHandler.post(() -> callback.onValue(conversationId));
    }

    /**
     * Hands every message of the conversation to callback.onData, oldest first, then each message
     * added later.
     */
    public void observeMessages(String conversationId, DataCallback callback) {
        final List<MesDetailModel> current;
        synchronized (this) {
            List<DataCallback> list = observers.get(conversationId);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(conversationId, list);
            }
            list.add(callback);
            List<MesDetailModel> stored = messages.get(conversationId);
            current = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
        }
        mainHandler.post(() -> {
            for (MesDetailModel message : current) {
                callback.onData(message);
            }
        });
    }

    /**
     * Stops handing the conversation's messages to callback.
     */
    public synchronized void stopObserving(String conversationId, DataCallback callback) {
        List<DataCallback> list = observers.get(conversationId);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * Stores a message in the conversation of its two users (created on its first message) and
     * passes it to the conversation's observers. Returns the conversation id.
     */
    String addMessage(String senderId, String receiverId, MesDetailModel message) {
        final String conversationId;
        final List<DataCallback> toNotify;
        synchronized (this) {
            String key = pairKey(senderId, receiverId);
            String id = conversationIds.get(key);
            if (id == null) {
                id = UUID.randomUUID().toString();
                conversationIds.put(key, id);
                messages.put(id, new ArrayList<>());
            }
            conversationId = id;
            messages.get(id).add(message);
            List<DataCallback> list = observers.get(id);
            toNotify = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        mainHandler.post(() -> {
            for (DataCallback callback : toNotify) {
                callback.onData(message);
            }
        });
        return conversationId;
    }

    /**
     * A message that the driver sent, as its "Chated" push carries it (iFromMemberId, Text,
     * iTripId), joins the driver's conversation with this passenger.
     */
    public void addIncoming(String push, String passengerId) {
        String driverId = GeneralFunctions.getJsonValue("iFromMemberId", push);
        addMessage(driverId, passengerId, new MesDetailModel(driverId, passengerId, System.currentTimeMillis() / 1000,
                GeneralFunctions.getJsonValue("Text", push), "text", GeneralFunctions.getJsonValue("iTripId", push)));
    }

    /**
     * The same key for (a, b) and (b, a).
     */
    private static String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }
}

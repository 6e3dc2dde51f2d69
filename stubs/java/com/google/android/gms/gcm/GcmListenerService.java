/*
 * Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm, not served on
 * Maven): GcmListenerService. A service that takes the GCM receive intent and hands its data to
 * onMessageReceived on a worker thread, as the library does.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int runningTasks;
    private int lastStartId;

    /**
     * @param from the sender id
     * @param data the message's data as key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            runningTasks++;
            lastStartId = startId;
        }
        // Other actions end here; the library also passes deleted-message and send events to
        // onDeletedMessages, onMessageSent and onSendError.
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            taskDone();
            return START_NOT_STICKY;
        }
        final Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        final String from = data.getString("from");
        data.remove("from");
        executor.execute(() -> {
            try {
                onMessageReceived(from, data);
            } finally {
                taskDone();
            }
        });
        return START_NOT_STICKY;
    }

    private synchronized void taskDone() {
        runningTasks--;
        if (runningTasks == 0) {
            stopSelfResult(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}

package com.torrovik.user;

/**
 * Base of the screens that follow a ride request or a trip. Trip messages reach them by three
 * paths, each with its own hook: the GCM broadcast (GcmBroadCastReceiver), the FCM broadcast
 * (FcmBroadCaseReceiver) and the realtime channel. The screen creates and registers the two
 * receivers itself while it waits for the driver.
 */
public abstract class BaseRideActivity extends BaseActivity {

    /**
     * A message delivered by the GCM broadcast.
     */
    public abstract void onGcmMessage(String message);

    /**
     * A message delivered by the FCM broadcast.
     */
    public abstract void onFcmMessage(String message);

    /**
     * A message delivered by the realtime (socket) channel.
     */
    public abstract void onRealtimeMessage(String message);
}

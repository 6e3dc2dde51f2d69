package com.zenvitor.files;

/**
 * The outcome of {@link ChatMessenger#sendMessage}: onResult gets the id of the stored message,
 * then onSuccess follows once it was delivered; onError gets the reason of a failure.
 */
public interface MessageSendCallback {
    void onResult(String messageId);

    /**
     * The parameter carries no data, since a Void can only hold null.
     */
    void onSuccess(Void unused);

    void onError(String error);
}

package com.zenvitor.files;

import com.model.MesDetailModel;

/**
 * Receives chat data from {@link ChatDataStore}: messages one by one (onData) or a single value
 * such as a conversation id (onValue).
 */
public interface DataCallback {
    /**
     * Both methods run on the main thread. onValue may receive null or "".
     */
    void onData(MesDetailModel data);

    void onValue(String value);
}

/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): marks messages with
 * content other than text. Only what the app uses.
 */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /**
     * A message that may carry an image; a null URL means it has none.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}

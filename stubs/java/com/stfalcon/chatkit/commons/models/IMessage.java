/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the message model
 * interface. Only what the app uses.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}

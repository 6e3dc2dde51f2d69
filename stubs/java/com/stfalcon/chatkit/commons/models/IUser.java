/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the author of a
 * message. Only what the app uses.
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}

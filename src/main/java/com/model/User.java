package com.model;

/**
 * The app-side user record that a chat user (com.model.chat.User) was made from.
 */
public class User {

    /**
     * The class has no fields or behaviour of its own.
     */
    public User() {
    }
}

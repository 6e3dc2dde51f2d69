package com.model.chat;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Simple User model
 */
public class User implements IUser  {

    /**
     * Returned by getId(); name is returned by getName(); online is stored but no shown method reads it.
     */
    private String id;
    private String name;
    private String avatar;
    private com.model.User original;
    private boolean online;

    public User(String id, String name, String avatar, com.model.User original, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.original = original;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * getAvatar() returns the avatar, not the name.
     */
    @Override
    public String getAvatar() {
        return avatar;
    }
}

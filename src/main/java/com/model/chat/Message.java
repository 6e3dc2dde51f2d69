package com.model.chat;

import com.stfalcon.chatkit.a.a.b_2;
import com.stfalcon.chatkit.a.a.c;

import java.util.Date;

/**
 * Simple Message model
 */
public class Message implements com.stfalcon.chatkit.a.a.a_2, c.a_2, c {
    /**
     * Identifier handed back by a(); the interface contract isn't visible here, so keep it stable
     * across edits.
     */
    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;
    private Voice voice;

    /**
     * Returns the same User as getUser(); both must read the one field.
     */
    @Override
    public b_2 f() {
        return getUser();
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String a() {
        return id;
    }

    @Override
    public String b() {
        return text;
    }

    @Override
    public Date c() {
        return createdAt;
    }

    /**
     * A message with no image yields null here rather than an empty string.
     */
    @Override
    public String e() {
        return image == null ? null : image.url;
    }

    /**
     * The url field is private with no setter, so it stays null unless filled reflectively.
     */
    public static class Image {

        private String url;
    }

    public static class Voice {

        private String url;
        private int duration;
    }

    public User getUser() {
        return user;
    }
}

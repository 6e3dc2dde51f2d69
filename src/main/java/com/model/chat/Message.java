/*
 * Chat message model that fits one message to the chat library's message interfaces. The
 * constructor fills id, author, text and time, and the getters hand them back to the library;
 * getImageUrl reads the url from the nested Image holder.
 */
package com.model.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * Simple Message model
 */
public class Message implements IMessage, MessageContentType.Image, MessageContentType {
    /**
     * Identifier handed back by getId(); the interface contract isn't visible here, so keep it stable
     * across edits.
     */
    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;
    private Voice voice;

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        // With no Image attached, as after the constructor alone, this returns null instead of
        // throwing.
        return image == null ? null : image.url;
    }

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

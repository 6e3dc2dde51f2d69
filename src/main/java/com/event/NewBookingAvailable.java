package com.event;

/**
 * A booking was made (EventBus): the booking list reloads. Carries the server's action and message.
 */
public class NewBookingAvailable {

    /**
     * Both fields stay null until their setters are called, so a receiver may get an event with
     * neither set.
     */
    private String action;
    private String message;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

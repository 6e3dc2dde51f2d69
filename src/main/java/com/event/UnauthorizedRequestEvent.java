package com.event;

/**
 * The server refused a request because the session is no longer valid (EventBus).
 */
public class UnauthorizedRequestEvent {
}

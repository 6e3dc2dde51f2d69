package com.event;

/**
 * The passenger's stored profile changed (EventBus).
 */
public class ProfileUpdatedEvent {
}

package com.event;

/**
 * Asks the screen in front to check the location permission again (EventBus).
 */
public class CheckLocationPermsEvent {
}

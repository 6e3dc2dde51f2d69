package com.event;

/**
 * A reload of the nearby cabs finished (EventBus).
 */
public class RefreshCabsFinishedEvent {
}

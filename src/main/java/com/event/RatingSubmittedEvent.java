package com.event;

/**
 * The passenger rated a trip (EventBus).
 */
public class RatingSubmittedEvent {

    private final String tripId;

    /**
     * The trip id is fixed when the event is made; the event carries nothing else.
     */
    public RatingSubmittedEvent(String tripId) {
        this.tripId = tripId;
    }

    public String getTripId() {
        return tripId;
    }
}

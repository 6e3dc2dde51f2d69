package com.event;

/**
 * An ID verification photo was uploaded and registered (EventBus).
 */
public class ImageVerifyUploadedEvent {
}

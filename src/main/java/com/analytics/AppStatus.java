package com.analytics;

/**
 * Process-wide flags of the sign-up, login and ride request flows, read when analytics events are
 * logged (an event that could not be logged yet stays pending here).
 */
public final class AppStatus {

    /** The current user signed up in this session. */
    public static boolean isNewSignup = false;
    /** When the sign-up happened (ms). */
    public static long signupTime = 0;
    /** A "ride requested" event waits to be logged. */
    public static boolean pendingRequestedEvent = false;
    /** A "ride request succeeded" event waits to be logged. */
    public static boolean pendingSucceededEvent = false;
    /** A "ride request cancelled" event waits to be logged. */
    public static boolean pendingCancelledEvent = false;
    /** A login is in progress. */
    public static boolean isLoggingIn = false;
    /** When the login was requested (ms). */
    public static long loginRequestTime = 0;

    private AppStatus() {
    }
}

/*
 * Shares state through static fields set from callbacks registered in onCreate, so the getters
 * return null or false before onCreate runs. The current activity follows create, start and
 * resume, and it is cleared only when that same activity is destroyed. The foreground flag follows
 * the whole process through ProcessLifecycleOwner, not any single activity.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Application base: keeps the instance, tracks the activity on screen and whether the app is in
 * the foreground.
 */
public class MyApp extends Application implements LifecycleObserver {

    private static MyApp mMyApp;
    private static Activity currentActivity;
    /**
     * This is false until the process first reaches ON_START.
     */
    private static boolean inForeground = false;

    public static MyApp getInstance() {
        return mMyApp;
    }

    /** The activity most recently resumed and not yet destroyed, or null. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The current activity, or the application when no activity is alive. */
    public static Context getCurrentContext() {
        // The fallback lets callers get a Context even between activities, though it is not an
        // activity context.
        if (currentActivity != null) {
            return currentActivity;
        }
        return mMyApp;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMyApp = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer activity in place. For example, A opens B and B
                // resumes, so B is current; when A is destroyed later, B remains current.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // ProcessLifecycleOwner sends ON_START when the first activity starts, and it sends
        // ON_STOP a short delay after the last one stops, so quick screen changes do not toggle
        // the flag.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        inForeground = true;
    }
}

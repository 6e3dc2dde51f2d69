/*
 * Routes lifecycle events to a LocationUpdateTask: ON_RESUME runs onCreate and ON_DESTROY runs
 * onStop. Other events and the on-any pass return without making a call.
 */
package com.zenvitor.files;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LocationUpdateTask_LifecycleAdapter implements GeneratedAdapter {
    final LocationUpdateTask task;

    LocationUpdateTask_LifecycleAdapter(LocationUpdateTask task) {
        this.task = task;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is present, the method runs only if the logger approves the call by
            // name; without a logger it always runs.
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                task.onCreate();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                task.onStop();
            }
            return;
        }
    }
}

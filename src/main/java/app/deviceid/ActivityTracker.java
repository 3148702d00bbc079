/*
 * Tracks whether the app has a resumed activity, using lifecycle callbacks on one shared instance.
 * A resume while resumed is false marks the app visible in LifecycleTracker under its lock and
 * notifies every registered ForegroundDispatcher. Each pause schedules the pending DelayedTask
 * 3000 ms later on the main-thread handler, and a resume cancels it, so the task runs only if no
 * resume follows within that time.
 */
package app.deviceid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import tasks.DelayedTask;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ActivityTracker instance;

    /**
     * Gates foreground notification: while true, a resume does not notify listeners again.
     */
    public boolean resumed;
    public boolean paused;    // true when no activity is in resumed state
    public Handler handler;
    public ArrayList listeners;
    public DelayedTask pendingTask;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}

    @Override
    public final void onActivityPaused(Activity activity) {
        Handler h = handler;
        paused = true;

        DelayedTask task = pendingTask;
        if (task != null) {
            // Removing before posting keeps at most one run pending, so repeated pauses restart
            // the 3000 ms delay instead of stacking runs.
            h.removeCallbacks(task);
            h.postDelayed(task, 3000L);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        paused = false;
        // A resume after a background spell (or the first one) is a foreground switch.
        if (!resumed) {
            synchronized (LifecycleTracker.lock) {
                LifecycleTracker.visible = true;
            }
            // Every entry is cast to ForegroundDispatcher, so any other type in the list throws
            // ClassCastException here.
            for (Object listener : listeners) {
                ((ForegroundDispatcher) listener).handleForeground();
            }
        }
        resumed = true;

        DelayedTask task = pendingTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public final void onActivityStarted(Activity activity) {}

    @Override
    public final void onActivityStopped(Activity activity) {}

    static {
        ActivityTracker tracker = new ActivityTracker();
        tracker.resumed = false;
        tracker.paused = true;  // Initially no activity is resumed
        tracker.handler = new Handler(Looper.getMainLooper());
        tracker.listeners = new ArrayList();
        tracker.pendingTask = new DelayedTask(8, tracker);
        instance = tracker;
    }
}

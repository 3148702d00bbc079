/*
 * A static visibility flag guarded by lock, plus an enabled flag, a listener and the shared
 * ActivityTracker callbacks on each instance. stop clears visibility and removes ActivityTracker's
 * pending task from its handler. flush persists AnalyticsStore's entries.
 */
package app.deviceid;

import android.app.Application;
import android.content.Context;

/**
 * Tracks whether the app's UI is visible, through ActivityTracker's lifecycle callbacks.
 */
public final class LifecycleTracker {
    public static Application application;
    public static final Object lock = new Object();
    public static boolean visible;

    public boolean enabled = true;
    public Object listener;
    public final Application.ActivityLifecycleCallbacks callbacks = ActivityTracker.instance;

    public void setListener(Object listener) {
        this.listener = listener;
    }

    /** The UI counts as gone, and no after-pause task is left to run. */
    public static void stop(Context context) {
        synchronized (lock) {
            visible = false;
        }
        ActivityTracker.instance.handler.removeCallbacks(ActivityTracker.instance.pendingTask);
    }

    /** Writes the pending report entries to the preferences now. */
    public static void flush(Context context) {
        AnalyticsStore store = AnalyticsStore.getInstance(context);
        store.flush();
        // The commit is synchronous and clearEntries is false, so the entries stay queued in
        // memory after being written.
        store.commit(true, false);
    }
}

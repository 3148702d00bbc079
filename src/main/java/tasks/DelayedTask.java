/*
 * A Runnable that acts by kind: only kind 8 does anything, and it expects target to be an
 * ActivityTracker. It turns the foreground and visibility flags off and records when the session
 * ended.
 */
package tasks;

import android.content.Context;

import app.deviceid.ActivityTracker;
import app.deviceid.ContextStore;
import app.deviceid.ForegroundState;
import app.deviceid.LifecycleTracker;
import app.deviceid.SessionTimer;

/**
 * Kind 8 runs 3 s after the last pause with no resume since: the app has gone to the background,
 * so the UI is no longer visible and the session ends now.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ActivityTracker tracker = (ActivityTracker) target;
            tracker.resumed = false;
            ForegroundState.foreground = false;
            // Visibility is written under LifecycleTracker.lock, so readers holding that lock see
            // a settled value.
            synchronized (LifecycleTracker.lock) {
                LifecycleTracker.visible = false;
            }
            // The flags always drop, but the end time is saved only when an application context is
            // known.
            Context context = ContextStore.appContext;
            if (context != null) {
                SessionTimer.save(context, System.currentTimeMillis());
            }
        }
    }
}

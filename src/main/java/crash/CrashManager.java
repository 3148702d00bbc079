/*
 * Groups the objects a crash has to stop and save. Nothing in this class sets the instance fields,
 * so they stay null until other code assigns them.
 */
package crash;

import android.content.Context;

import app.deviceid.LifecycleTracker;
import app.deviceid.SessionTimer;
import app.deviceid.TaskScheduler;

/**
 * What a crash stops and saves: the session timer, the two schedulers and the lifecycle tracker.
 */
public final class CrashManager {
    /**
     * Static, so every instance shares one context.
     */
    public static Context context;

    public SessionTimer sessionTimer;
    public TaskScheduler primaryScheduler;
    public TaskScheduler secondaryScheduler;
    public LifecycleTracker lifecycle;
}

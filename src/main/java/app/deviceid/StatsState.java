/*
 * Holds counters and a start time for the single shared state obtained through StatsHolder.
 * getInstance stores the application context of the first non-null context in a static field,
 * which save later uses to open the preferences. save writes thtstart, gkvc and ekvc and clears
 * dirty.
 */
package app.deviceid;

import android.content.Context;

import org.json.JSONArray;

import prefs.PrefsHelper;
import work.WorkerTask;

/**
 * The event counters and start time, kept in the preferences under thtstart, gkvc and ekvc.
 */
public final class StatsState {
    public static Context context;

    public WorkerTask worker;
    public Object firstSlot;
    public Object secondSlot;
    public Object thirdSlot;
    public JSONArray events;
    public int gkCount;
    public int ekCount;
    public long thtStart;
    public boolean started;
    public boolean dirty;
    public Object lock;

    /** The single state (StatsHolder's), read with this context the first time. */
    public static StatsState getInstance(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
        return StatsHolder.state;
    }

    public void save() {
        // lock must be assigned before save is called, because synchronizing on a null reference
        // throws.
        synchronized (lock) {
            PrefsHelper.getPreferences(context).edit().putLong("thtstart", thtStart).putInt("gkvc", gkCount)
                    .putInt("ekvc", ekCount).commit();
            dirty = false;
        }
    }
}

/*
 * Builds the StatsState singleton when the class loads, starting from empty defaults. It then
 * restores the thtstart time and the gkvc and ekvc counters from preferences and creates its
 * worker.
 */
package app.deviceid;

import android.content.SharedPreferences;

import org.json.JSONArray;

import prefs.PrefsHelper;
import work.WorkerTask;

public abstract class StatsHolder {

    public static final StatsState state;

    static {
        StatsState s = new StatsState();
        s.worker = null;
        s.firstSlot = null;
        s.secondSlot = null;
        s.thirdSlot = null;
        s.events = new JSONArray();
        s.gkCount = 0;
        s.ekCount = 0;
        s.thtStart = 0L;
        s.started = false;
        s.dirty = false;
        s.lock = new Object();
        try {
            // Any failure here leaves the defaults in place, including a null worker, because the
            // worker is created last.
            SharedPreferences prefs = PrefsHelper.getPreferences(StatsState.context);
            s.thtStart = prefs.getLong("thtstart", 0L);
            s.gkCount = prefs.getInt("gkvc", 0);
            s.ekCount = prefs.getInt("ekvc", 0);
            s.worker = new WorkerTask(2, false);
        } catch (Throwable e) {}
        state = s;
    }
}

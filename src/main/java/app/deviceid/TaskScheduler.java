/*
 * A volatile running flag read across threads, a value derived from it, and a static clear that
 * synchronously removes scheduler_next_run from the preferences.
 */
package app.deviceid;

import android.content.Context;

import prefs.PrefsHelper;

/**
 * Schedules the SDK's uploads: running until stopped; clear drops the stored next run.
 */
public class TaskScheduler {
    public static final String NEXT_RUN = "scheduler_next_run";

    public volatile boolean running = true;

    public void stop() {
        running = false;
    }

    public static void clear(Context context) {
        PrefsHelper.getPreferences(context).edit().remove(NEXT_RUN).commit();
    }

    /** 1 while running, 0 once stopped. */
    public int getFixedValue() {
        return running ? 1 : 0;
    }
}

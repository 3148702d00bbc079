/*
 * Shared foreground flags and locks, plus a label for each instance. handle runs its Runnable
 * payload for code 203 and records every other code in AnalyticsStore, using label as the source.
 */
package app.deviceid;

import android.content.Context;

/**
 * Whether the app is in the foreground, and the dispatch of its foreground report (203). Work mode
 * -1 turns to 1 on the first foreground event.
 */
public final class ForegroundState {
    public static volatile boolean foreground;
    public static volatile int workMode = -1;
    public static final Object lock = new Object();
    public static final Object processingLock = new Object();
    public static boolean processing;
    public static Runnable callback;

    public String label;

    /** On the dispatch thread: runs the foreground callback (203), or stores any other report. */
    public void handle(Context context, int code, Object payload) {
        if (code == 203) {
            try {
                ((Runnable) payload).run();
            } finally {
                // Clearing in finally keeps processing from staying true when the callback throws.
                synchronized (processingLock) {
                    processing = false;
                }
            }
        } else {
            AnalyticsStore.getInstance(context).record(code, label, payload);
        }
    }
}

/*
 * Uncaught-exception handler that runs a shutdown only when a context exists and the network is
 * connected. The shutdown stops the crash manager's schedulers and lifecycle tracking, saves
 * session and stats state, and commits preferences. Any Exception during the shutdown is
 * swallowed, so the crash is still passed on to the previous handler.
 */
package app.deviceid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import crash.CrashConstants;
import crash.CrashManager;
import util.NetworkUtils;
import sdk.SdkConfig;
import prefs.PrefsHelper;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    public CrashManager manager;
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        String crashLabel = CrashConstants.TAG;
        CrashManager mgr = manager;
        SessionTimer timer = mgr.sessionTimer;
        try {
            Context ctx = CrashManager.context;
            // With no context or no connection, every shutdown step is skipped and only the
            // chaining below runs.
            if (ctx != null && NetworkUtils.isConnected(ctx)) {
                // Stop primary scheduler
                TaskScheduler sched1 = mgr.primaryScheduler;
                if (sched1 != null) {
                    sched1.stop();
                }
                // Stop lifecycle tracker
                LifecycleTracker.stop(CrashManager.context);
                // Stop secondary scheduler
                TaskScheduler sched2 = mgr.secondaryScheduler;
                if (sched2 != null) {
                    sched2.stop();
                }
                // Detach lifecycle
                LifecycleTracker lifecycle = mgr.lifecycle;
                if (lifecycle != null) {
                    lifecycle.setListener(null);
                    lifecycle.enabled = false;
                    Application app = LifecycleTracker.application;
                    if (app != null) {
                        app.unregisterActivityLifecycleCallbacks(lifecycle.callbacks);
                        // Nulling the static application after unregistering makes a later pass
                        // skip the unregister call.
                        LifecycleTracker.application = null;
                    }
                }
                // Save session timer
                if (timer != null) {
                    // The session end time is the moment of the crash, read from the wall clock.
                    SessionTimer.save(CrashManager.context, System.currentTimeMillis());
                }
                // Save state and clear scheduler
                StatsState.getInstance(CrashManager.context).save();
                TaskScheduler.clear(CrashManager.context);
                if (SdkConfig.mode == 1) {
                    LifecycleTracker.flush(CrashManager.context);
                }
                // Commit final writes
                SharedPreferences prefs = PrefsHelper.getPreferences(CrashManager.context);
                SharedPreferences.Editor ed = prefs.edit();
                // commit writes synchronously, unlike apply, so the write finishes before the
                // handler chain continues.
                ed.commit();
            }
        } catch (Exception ex) {
            // swallow
        }
        // Chain to previous handler
        Thread.UncaughtExceptionHandler prev = defaultHandler;
        // The previous handler is skipped when it is the current default handler, so it is not
        // invoked through this path.
        if (prev != null && prev != Thread.getDefaultUncaughtExceptionHandler()) {
            prev.uncaughtException(thread, throwable);
        }
    }
}

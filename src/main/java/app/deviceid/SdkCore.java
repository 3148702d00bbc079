package app.deviceid;

import android.app.Application;

import app.AppContextHolder;

/**
 * Starts the SDK once: the app context goes to the report senders, and the activity lifecycle
 * is tracked.
 */
public final class SdkCore {
    public static final SdkCore instance = new SdkCore();

    public boolean started;

    public synchronized void start() {
        if (started) {
            return;
        }
        if (AppContextHolder.instance.appContext == null) {
            AppContextHolder.instance.appContext = ContextStore.appContext;
        }
        if (ContextStore.appContext instanceof Application) {
            Application application = (Application) ContextStore.appContext;
            application.registerActivityLifecycleCallbacks(ActivityTracker.instance);
            LifecycleTracker.application = application;
        }
        started = true;
    }
}

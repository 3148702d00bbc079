/*
 * One-time startup, guarded by the started flag under the instance lock, so repeat calls return at
 * once. It copies ContextStore's context into AppContextHolder (only when that is empty),
 * CrashManager and FsConfig. When the context is an Application, it registers lifecycle and memory
 * callbacks. It then chains a CrashReporter in front of the previous default uncaught exception
 * handler.
 */
package app.deviceid;

import android.app.Application;

import app.AppContextHolder;
import crash.CrashManager;
import fsconfig.FsConfig;

/**
 * Starts the SDK once: the app context goes to the parts that read it, the activity lifecycle and
 * memory trims are tracked, a resume from the background is a foreground switch, and a crash goes
 * to CrashReporter before the handler installed earlier.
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
        CrashManager.context = ContextStore.appContext;
        FsConfig.context = ContextStore.appContext;
        if (ContextStore.appContext instanceof Application) {
            Application application = (Application) ContextStore.appContext;
            application.registerActivityLifecycleCallbacks(ActivityTracker.instance);
            LifecycleTracker.application = application;
            application.registerComponentCallbacks(new MemoryTrimListener());
        }
        ActivityTracker.instance.listeners.add(new ForegroundDispatcher(SharedState.state));
        CrashManager manager = new CrashManager();
        manager.sessionTimer = ActivityListenerRegistry.listener;
        manager.lifecycle = new LifecycleTracker();
        CrashReporter reporter = new CrashReporter();
        reporter.manager = manager;
        // The earlier handler is captured before it is replaced, so CrashReporter still has it to
        // fall back on.
        reporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        // Set last; if anything above throws, started stays false and a later call runs the whole
        // sequence again.
        started = true;
    }
}

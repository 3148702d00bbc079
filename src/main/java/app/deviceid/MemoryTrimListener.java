/*
 * Reacts to system memory-trim callbacks by logging the level. When the UI is hidden or the
 * process moves to the background, it clears the shared visibility flag in LifecycleTracker under
 * that class's lock. Configuration changes and low-memory calls are ignored.
 */
package app.deviceid;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import logging.MobclickLogger;

public final class MemoryTrimListener implements ComponentCallbacks2 {
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public final void onTrimMemory(int i) {
        MobclickLogger.log("MobclickRT", "onTrimMemory: " + i);
        // Only the UI-hidden and background levels touch the flag; every other level is just
        // logged.
        switch (i) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                synchronized (LifecycleTracker.lock) {
                    if (LifecycleTracker.visible) {
                        LifecycleTracker.visible = false;
                    }
                }
                return;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                synchronized (LifecycleTracker.lock) {
                    if (LifecycleTracker.visible) {
                        LifecycleTracker.visible = false;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onLowMemory() {
    }
}

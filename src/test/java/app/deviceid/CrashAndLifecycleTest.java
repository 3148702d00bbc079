package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import crash.CrashManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsHelper;
import sdk.SdkConfig;

/** Crash handling and the lifecycle pieces. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndLifecycleTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PrefsHelper.getPreferences(app);
    final List<Throwable> chained = new ArrayList<>();

    CrashReporter reporter(CrashManager manager) {
        CrashReporter reporter = new CrashReporter();
        reporter.manager = manager;
        reporter.defaultHandler = (thread, error) -> chained.add(error);
        return reporter;
    }

    CrashManager manager() {
        CrashManager.context = app;
        CrashManager manager = new CrashManager();
        manager.sessionTimer = ActivityListenerRegistry.listener;
        manager.primaryScheduler = new TaskScheduler();
        manager.secondaryScheduler = new FixedValueProvider();
        manager.lifecycle = new LifecycleTracker();
        manager.lifecycle.setListener("listener");
        return manager;
    }

    @Test
    public void aCrashStopsAndSavesEverythingThenChains() {
        CrashManager manager = manager();
        app.registerActivityLifecycleCallbacks(manager.lifecycle.callbacks);
        LifecycleTracker.application = app;
        LifecycleTracker.visible = true;
        prefs.edit().putLong(TaskScheduler.NEXT_RUN, 1L).commit();
        StatsState.getInstance(app).gkCount = 4;
        AnalyticsStore.getInstance(app).record(107, "analytics", "queued");
        SdkConfig.mode = 1;
        RuntimeException crash = new RuntimeException("boom");
        reporter(manager).uncaughtException(Thread.currentThread(), crash);

        assertFalse(manager.primaryScheduler.running);
        assertEquals(0, manager.primaryScheduler.getFixedValue());
        assertFalse(manager.secondaryScheduler.running);
        assertFalse(LifecycleTracker.visible);
        assertFalse(manager.lifecycle.enabled);
        assertNull(manager.lifecycle.listener);
        assertNull(LifecycleTracker.application);
        assertTrue(prefs.contains(SessionTimer.SESSION_END));
        assertEquals(4, prefs.getInt("gkvc", 0));
        assertFalse(prefs.contains(TaskScheduler.NEXT_RUN));
        assertTrue(prefs.getString(AnalyticsStore.PENDING, "").contains("queued"));
        assertEquals(List.of(crash), chained);
    }

    @Test
    public void withoutNetworkACrashOnlyChains() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CrashManager manager = manager();
        RuntimeException crash = new RuntimeException("offline");
        reporter(manager).uncaughtException(Thread.currentThread(), crash);
        assertTrue(manager.primaryScheduler.running);
        assertTrue(manager.lifecycle.enabled);
        assertFalse(prefs.contains(SessionTimer.SESSION_END));
        assertEquals(List.of(crash), chained);
    }

    @Test
    public void anAppGoneToTheBackgroundEndsItsSession() {
        ContextStore.appContext = app;
        ActivityTracker tracker = ActivityTracker.instance;
        Activity activity = new Activity();
        LifecycleTracker.visible = true;
        ForegroundState.foreground = true;
        tracker.onActivityResumed(activity);
        tracker.onActivityPaused(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tracker.onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(tracker.resumed);
        assertTrue(LifecycleTracker.visible);

        tracker.onActivityPaused(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(tracker.resumed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(tracker.resumed);
        assertFalse(LifecycleTracker.visible);
        assertFalse(ForegroundState.foreground);
        assertTrue(prefs.contains(SessionTimer.SESSION_END));
    }

    @Test
    public void memoryTrimAtLevels20And40HidesTheUi() {
        MemoryTrimListener listener = new MemoryTrimListener();
        for (int level : new int[]{5, 10, 15, 60, 80}) {
            LifecycleTracker.visible = true;
            listener.onTrimMemory(level);
            assertTrue(LifecycleTracker.visible);
        }
        for (int level : new int[]{20, 40}) {
            LifecycleTracker.visible = true;
            listener.onTrimMemory(level);
            assertFalse(LifecycleTracker.visible);
        }
    }

    @Test
    public void theSessionTimerIsListedOnce() {
        SessionTimer timer = ActivityListenerRegistry.listener;
        assertSame(timer, ListenerHub.getInstance().listeners.get(0));
        assertEquals(1, ListenerHub.getInstance().listeners.size());
    }
}

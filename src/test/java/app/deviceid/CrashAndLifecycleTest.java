/*
 * Drives the SDK through a Robolectric activity and application. Setup switches the work mode from
 * -1 to 1 and shows the UI, and pause and resume move the session on the main looper's clock.
 * Memory trims hide the UI, and crashes on background threads reach the SDK's handler before the
 * test's own handler. Static state carries from step to step, so the order of steps in the first
 * test matters.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.hear.music.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.PrefsHelper;
import sdk.SdkConfig;

/** The SDK as MainActivity starts it: lifecycle, memory trims and crashes; and its lone pieces. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndLifecycleTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the SDK writes the session end into.
     */
    final SharedPreferences prefs = PrefsHelper.getPreferences(app);

    /**
     * Advances the paused main looper's clock and runs every posted task that falls due, such as
     * the delayed background check.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Throws on a fresh thread and joins it, so the uncaught-exception handlers have finished
     * before the next assertion.
     */
    static void crashOnAThread(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
    }

    @Test
    public void theStartedSdkFollowsTheAppUntilItCrashes() throws Exception {
        List<Throwable> chained = new ArrayList<>();
        // Installed before setup. Chained records every crash that is passed on to it, which shows
        // the SDK forwards to the handler it found.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> chained.add(error));
        assertEquals(-1, ForegroundState.workMode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ForegroundState.workMode);
        assertTrue(LifecycleTracker.visible);

        // a resume within 3 s of a pause keeps the session; 3 s in the background end it
        controller.pause();
        // 2000 ms is under the 3 s delay, so the resume arrives first. The extra 5000 ms show that
        // no session end is ever written.
        idleFor(2000);
        controller.resume();
        idleFor(5000);
        assertFalse(prefs.contains(SessionTimer.SESSION_END));
        controller.pause();
        // 2999 ms is one short of the delay, so the UI is still visible. The next 1 ms reaches
        // 3000 and ends the session.
        idleFor(2999);
        assertTrue(LifecycleTracker.visible);
        idleFor(1);
        assertFalse(LifecycleTracker.visible || ForegroundState.foreground);
        assertTrue(prefs.contains(SessionTimer.SESSION_END));
        controller.resume();
        assertTrue(LifecycleTracker.visible && ForegroundState.foreground);
        // Trim level 20 hides the UI even though the activity is resumed.
        app.onTrimMemory(20);
        assertFalse(LifecycleTracker.visible);

        // offline, a crash only chains; online, it also ends the session and flushes in mode 1
        prefs.edit().remove(SessionTimer.SESSION_END).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the offline crash must leave the session open and the
        // application registered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeException offline = new RuntimeException("offline");
        crashOnAThread(offline);
        assertFalse(prefs.contains(SessionTimer.SESSION_END));
        assertSame(app, LifecycleTracker.application);
        // Restoring the saved network info makes the second crash an online one.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SdkConfig.mode = 1;
        // A queued entry that mode 1 must flush into the PENDING preference when the crash
        // arrives.
        AnalyticsStore.getInstance(app).record(107, "analytics", "queued");
        RuntimeException crash = new RuntimeException("boom");
        crashOnAThread(crash);
        assertTrue(prefs.contains(SessionTimer.SESSION_END));
        assertTrue(prefs.getString(AnalyticsStore.PENDING, "").contains("queued"));
        assertNull(LifecycleTracker.application);
        // Both crashes reached the test's handler in order, so the SDK chains them whether or not
        // it acts.
        assertEquals(List.of(offline, crash), chained);
    }

    @Test
    public void memoryTrimAtLevels20And40HidesTheUi() {
        // Called directly, with no application involved.
        MemoryTrimListener listener = new MemoryTrimListener();
        LifecycleTracker.visible = true;
        // 60 leaves visibility alone, while 40, like 20 in the first test, clears it.
        listener.onTrimMemory(60);
        assertTrue(LifecycleTracker.visible);
        listener.onTrimMemory(40);
        assertFalse(LifecycleTracker.visible);
    }

    @Test
    public void theSessionTimerIsListedOnce() {
        // The registry's listener must be the hub's first and only entry, so it is registered
        // exactly once.
        SessionTimer timer = ActivityListenerRegistry.listener;
        assertSame(timer, ListenerHub.getInstance().listeners.get(0));
        assertEquals(1, ListenerHub.getInstance().listeners.size());
    }
}

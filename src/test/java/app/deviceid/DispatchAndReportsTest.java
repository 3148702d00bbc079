/*
 * Exercises the single dispatch HandlerThread. Messages run on the thread named ck_dispatch,
 * reports from listeners and callbacks end up as JSON entries in AnalyticsStore, and
 * ForegroundDispatcher lets only one report run at a time. The dispatch looper is idled by hand,
 * so nothing posted runs until idleDispatch is called.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dispatch thread and the reports handed to it. */
@RunWith(RobolectricTestRunner.class)
public class DispatchAndReportsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test so code that takes the context from the holder finds the
        // application.
        AppContextHolder.instance.appContext = context;
    }

    static void idleDispatch() {
        // Runs everything queued on the dispatch looper. It would fail if no post had created the
        // thread yet, which is why one test checks for null first.
        shadowOf(DispatchUtils.dispatchThread.getLooper()).idle();
    }

    JSONObject lastEntry() {
        // The newest entry is last, because entries are appended in the order they are recorded.
        List<Object> entries = AnalyticsStore.getInstance(context).entries;
        return (JSONObject) entries.get(entries.size() - 1);
    }

    @Test
    public void messagesRunOnTheOneDispatchThread() {
        List<String> threads = new ArrayList<>();
        Runnable callback = () -> threads.add(Thread.currentThread().getName());
        // Three posts are made but two names are expected, so not every post reaches the callback.
        DispatchUtils.postToDispatch(null, new DispatchMessage(null, 203, SharedState.state, callback));
        DispatchUtils.postToDispatch(context, new DispatchMessage(context, 203, SharedState.state, callback));
        // Captured so the later post can be shown to reuse the same thread rather than create a
        // new one.
        HandlerThread thread = DispatchUtils.dispatchThread;
        idleDispatch();
        DispatchUtils.postToDispatch(context, new DispatchMessage(context, 203, SharedState.state, callback));
        idleDispatch();
        assertSame(thread, DispatchUtils.dispatchThread);
        assertEquals(List.of("ck_dispatch", "ck_dispatch"), threads);
        // After dispatching, slot 1 of the cache map holds SdkDefaults.
        assertTrue(DispatchUtils.cacheMap.get(1) instanceof SdkDefaults);
    }

    @Test
    public void sendersHandTheReportToTheirStateOrConfig() throws Exception {
        // Both listeners record code 107. Listener 0's entry has no source text, while listener
        // 1's carries the analytics config's name.
        new ReportListener(0).onResult("p", "first");
        idleDispatch();
        assertEquals("{\"code\":107,\"source\":\"\",\"data\":\"first\"}", lastEntry().toString());
        new ReportListener(1).onResult("p", "second");
        idleDispatch();
        assertEquals("{\"code\":107,\"source\":\"analytics\",\"data\":\"second\"}", lastEntry().toString());
    }

    @Test
    public void configCallbackReportsTheOutcome() throws Exception {
        // A completed future records code 305 with the key, config code 4 and status 0. A
        // cancelled one, whose getResult throws, records status 1.
        new ConfigCallback(SharedState.state, "umc_cfg", 4).run(future(false));
        idleDispatch();
        assertEquals("{\"code\":305,\"source\":\"\",\"key\":\"umc_cfg\",\"config_code\":4,\"status\":0}", lastEntry().toString());
        new ConfigCallback(SharedState.state, "umc_cfg", 4).run(future(true));
        idleDispatch();
        assertEquals(1, lastEntry().getInt("status"));
    }

    /**
     * A stub future that is done at once. When cancelled, it both reports that and throws from
     * getResult.
     */
    static AccountManagerFuture<Bundle> future(boolean cancelled) {
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean interrupt) {
                return false;
            }

            public boolean isCancelled() {
                return cancelled;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() throws OperationCanceledException {
                if (cancelled) {
                    throw new OperationCanceledException();
                }
                return new Bundle();
            }

            public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
                return getResult();
            }
        };
    }

    @Test
    public void foregroundSendsOneReportAtATime() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        List<String> sent = new ArrayList<>();
        // Would block on the latch so a report stays in flight. The 5 s timeout keeps a stuck run
        // from hanging the suite.
        ForegroundState.callback = () -> {
            sent.add("203");
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        ForegroundDispatcher dispatcher = new ForegroundDispatcher(SharedState.state);
        // The first call only sets work mode 1 and sends nothing, even once the queue is idled.
        dispatcher.handleForeground();
        assertEquals(1, ForegroundState.workMode);
        assertFalse(ForegroundState.processing);
        // The first call may not have created the dispatch thread, so the queue is idled only if
        // the thread exists.
        if (DispatchUtils.dispatchThread != null) {
            idleDispatch();
        }
        assertTrue(sent.isEmpty());

        // The second call starts a report and marks processing. The third call, made while it is
        // pending, adds nothing, as the single 203 shows.
        dispatcher.handleForeground();
        assertTrue(ForegroundState.processing);
        dispatcher.handleForeground();
        // Released before idling, so the queued report runs without waiting.
        release.countDown();
        idleDispatch();
        assertEquals(List.of("203"), sent);
        assertFalse(ForegroundState.processing);
        // With processing cleared, a fourth call sends again.
        dispatcher.handleForeground();
        idleDispatch();
        assertEquals(List.of("203", "203"), sent);
        assertTrue(ForegroundState.foreground);
    }
}

/*
 * Exercises library behaviour that the app carries in its ActionTask, WebParseTask,
 * EntryFormatter, ValueMapper and FocusListenerWrapper classes, each built with an int argument
 * that goes with the behaviour under test. ActionTask with 6 runs an emoji font load on an
 * executor, with 7 pushes a new period queue into a MediaPeriodQueue's analytics tracker, and with
 * 8 delivers a format change through an EventDispatcher; WebParseTask with 3 delivers an upstream
 * discard. The focus and formatter tests drive their objects directly inside a Robolectric
 * activity.
 */
package app.ixnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.emoji2.text.MetadataRepo;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.MediaPeriodQueue;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.google.common.collect.ImmutableList;

import io.flutter.plugin.platform.PlatformViewWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import view.focus.FocusHostView;
import view.focus.FocusListenerWrapper;

/** Library code merged into the app's Runnable and function classes. */
@RunWith(RobolectricTestRunner.class)
public class MergedLibraryPiecesTest {

    /**
     * Records each loader outcome in call order, the MetadataRepo on success or the Throwable on
     * failure, so the test can tell which branch ran.
     */
    static final class RecordingCallback extends EmojiCompat.MetadataRepoLoaderCallback {
        final List<Object> outcomes = new ArrayList<>();

        @Override
        public void onLoaded(MetadataRepo metadataRepo) {
            outcomes.add(metadataRepo);
        }

        @Override
        public void onFailed(Throwable throwable) {
            outcomes.add(throwable);
        }
    }

    /**
     * A single-thread executor with a one-second keep-alive, made fresh for each load because the
     * task is expected to shut it down afterwards.
     */
    static ThreadPoolExecutor executor() {
        return new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Test
    public void emojiFontLoadingFailsWithoutAProviderAndLoadsWithOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecordingCallback failed = new RecordingCallback();
        ThreadPoolExecutor first = executor();
        new ActionTask(new EmojiCompatInitializer.BackgroundDefaultLoader(context), failed, first, 6).run();
        // With no emoji font provider registered, the failure is already recorded when run returns
        // and the executor is shut down, so the failure path needs no waiting.
        assertTrue(((Throwable) failed.outcomes.get(0)).getMessage().contains("font provider not available"));
        assertTrue(first.isShutdown());

        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.fonts";
        provider.name = "FontProvider";
        provider.packageName = "com.example.fonts";
        provider.applicationInfo = new ApplicationInfo();
        // The provider is marked as a system app, and the next lines register it and an intent
        // filter for the emoji font action, so the package manager can offer it to the loader.
        provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName("com.example.fonts", "FontProvider"),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        RecordingCallback loaded = new RecordingCallback();
        ThreadPoolExecutor second = executor();
        new ActionTask(new EmojiCompatInitializer.BackgroundDefaultLoader(context), loaded, second, 6).run();
        // The successful load finishes on the executor, so the test waits up to five seconds for
        // the executor to terminate before reading the outcome; termination also shows that the
        // task shut it down.
        assertTrue(second.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(loaded.outcomes.get(0) instanceof MetadataRepo);
    }

    /**
     * A fixed player whose timeline has the periods a, b and c and whose current period index is
     * 1, so the current period's uid is b.
     */
    static final Player PLAYER = new Player() {
        @Override
        public Timeline getCurrentTimeline() {
            return new Timeline() {
                final List<Object> uids = List.of("a", "b", "c");

                @Override
                public boolean isEmpty() {
                    return false;
                }

                @Override
                public Object getUidOfPeriod(int periodIndex) {
                    return uids.get(periodIndex);
                }

                @Override
                public int getIndexOfPeriod(Object uid) {
                    return uids.indexOf(uid);
                }
            };
        }

        @Override
        public int getCurrentPeriodIndex() {
            return 1;
        }
    };

    @Test
    public void mediaPeriodQueueUpdateFillsTheTracker() {
        MediaPeriodQueue queue = new MediaPeriodQueue(new DefaultAnalyticsCollector(PLAYER));
        DefaultAnalyticsCollector.MediaPeriodQueueTracker tracker = queue.analyticsCollector.mediaPeriodQueueTracker;
        MediaPeriodId a = new MediaPeriodId("a");
        MediaPeriodId b = new MediaPeriodId("b");
        MediaPeriodId z = new MediaPeriodId("z");
        // From the list a, b, z and the passed b, the tracker keeps the list as its queue, the
        // first entry a as the playing period and b as the reading period. The player's current
        // uid b is matched in the queue to give the current period.
        new ActionTask(queue, ImmutableList.<MediaPeriodId>builder().add(a, b, z), b, 7).run();
        assertEquals(ImmutableList.of(a, b, z), tracker.mediaPeriodQueue);
        assertSame(a, tracker.playingMediaPeriod);
        assertSame(b, tracker.readingMediaPeriod);
        assertSame(b, tracker.currentPlayerMediaPeriod);

        // an empty queue keeps the periods, and the current one is found only once
        new ActionTask(queue, ImmutableList.<MediaPeriodId>builder(), z, 7).run();
        // Passing z with an empty queue leaves the reading period at b, so reading and playing
        // periods are only replaced along with a non-empty queue.
        assertTrue(tracker.mediaPeriodQueue.isEmpty());
        assertSame(a, tracker.playingMediaPeriod);
        assertSame(b, tracker.readingMediaPeriod);
        assertSame(b, tracker.currentPlayerMediaPeriod);
    }

    /**
     * Two distinct load data objects; the listener compares by identity to show that each event
     * carried its own object.
     */
    static final MediaLoadData FORMAT = new MediaLoadData();
    static final MediaLoadData DISCARDED = new MediaLoadData();

    @Test
    public void loadEventsReachTheListenersTwoMethods() {
        List<String> events = new ArrayList<>();
        MediaSourceEventListener listener = new MediaSourceEventListener() {
            @Override
            public void onDownstreamFormatChanged(int windowIndex, MediaPeriodId id, MediaLoadData data) {
                events.add("format " + windowIndex + " " + id.periodUid + " " + (data == FORMAT));
            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaPeriodId id, MediaLoadData data) {
                events.add("discarded " + windowIndex + " " + id.periodUid + " " + (data == DISCARDED));
            }
        };
        // The dispatcher holds window index 3 and period p. ActionTask with 8 uses that stored
        // period, while WebParseTask is given q explicitly and still reports the dispatcher's
        // window 3.
        MediaSourceEventListener.EventDispatcher dispatcher = new MediaSourceEventListener.EventDispatcher(3, new MediaPeriodId("p"));
        new ActionTask(dispatcher, listener, FORMAT, 8).run();
        new WebParseTask(dispatcher, listener, new MediaPeriodId("q"), DISCARDED, 3).run();
        assertEquals(List.of("format 3 p true", "discarded 3 q true"), events);
    }

    @Test
    public void focusChangesTellWhetherTheViewOrAChildHoldsFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FocusHostView host = new FocusHostView(activity);
        PlatformViewWrapper platformView = new PlatformViewWrapper(activity);
        EditText inHost = new EditText(activity);
        EditText inPlatformView = new EditText(activity);
        host.addView(inHost);
        platformView.addView(inPlatformView);
        root.addView(host);
        root.addView(platformView);
        activity.setContentView(root);
        List<String> seen = new ArrayList<>();
        View.OnFocusChangeListener listener = (view, hasFocus) -> seen.add(view.getClass().getSimpleName() + " " + hasFocus);
        // The two wrappers take the listener and the view in opposite argument orders. Each
        // reports, for its own view, whether the newly focused view is that view or inside it.
        FocusListenerWrapper hostWrapper = new FocusListenerWrapper(listener, host);
        FocusListenerWrapper platformWrapper = new FocusListenerWrapper(platformView, listener);
        inHost.requestFocus();
        // Focus is requested first so the view tree agrees with the newFocus argument. The first
        // change has no old focus, hence null.
        hostWrapper.onGlobalFocusChanged(null, inHost);
        platformWrapper.onGlobalFocusChanged(null, inHost);
        inPlatformView.requestFocus();
        hostWrapper.onGlobalFocusChanged(inHost, inPlatformView);
        platformWrapper.onGlobalFocusChanged(inHost, inPlatformView);
        // Each wrapper reports on every global change, so two changes give four entries: host true
        // and platform false, then the reverse.
        assertEquals(List.of("FocusHostView true", "PlatformViewWrapper false", "FocusHostView false", "PlatformViewWrapper true"), seen);
    }

    @Test
    public void formattersRenderEntriesAndCollections() {
        kotlin.collections.AbstractCollection<Object> collection = new kotlin.collections.AbstractCollection<Object>() {
            @Override
            public int getSize() {
                return 0;
            }

            @Override
            public Iterator<Object> iterator() {
                return new ArrayList<>().iterator();
            }
        };
        // An element that is the collection itself prints as "(this Collection)" instead of
        // recursing; any other element prints by its toString.
        assertEquals("(this Collection)", new EntryFormatter(1, collection).invoke(collection));
        assertEquals("7", new EntryFormatter(1, collection).invoke(7));
        // With 0, map entries are rendered: the lyrics value is replaced by its length, 5 for "la
        // la", while year's value is written with a "value=" prefix.
        assertEquals("lyrics=<lyrics 5 chars>", new EntryFormatter(0, null).invoke(Map.entry("lyrics", "la la")));
        assertEquals("year=value=2024", new EntryFormatter(0, null).invoke(Map.entry("year", "2024")));
        assertEquals("a=1", new ValueMapper(0).invoke(Map.entry("a", 1)));
        // ValueMapper with 1 ignores its null argument and returns an Integer of at least 65536.
        int random = (Integer) new ValueMapper(1).invoke(null);
        assertTrue(random >= 65536);
    }
}

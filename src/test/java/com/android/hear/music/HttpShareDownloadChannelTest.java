/*
 * Checks four of MainActivity's channels end to end through FlutterSide: the HTTP channel against
 * a MockWebServer, shareText through the recorded chooser intent, the keep-awake flag on the
 * activity window, and the download channel together with DownloadForegroundService. The activity
 * only records the service intents it sends. The download test therefore builds the service itself
 * from each recorded intent and reads the foreground notification from the service's shadow.
 */
package com.android.hear.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.WindowManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** HTTP (getJson/postJson), share, keep-awake and the download service channels. */
@RunWith(RobolectricTestRunner.class)
public class HttpShareDownloadChannelTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with a new activity and
     * engine.
     */
    final FlutterSide dart = new FlutterSide();

    @Test
    public void getAndPostJsonSendTheRequestAndAnswerTheBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The queued responses are served in order: the array to the GET, the object to the
            // POST and the 503 to the last getJson.
            server.enqueue(new MockResponse().setBody("[1,2]"));
            server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
            server.enqueue(new MockResponse().setResponseCode(503));
            server.start();
            String url = server.url("/api").toString();
            // The nested headers map is expected to arrive as request headers, which the recorded
            // request confirms.
            FlutterSide.Reply get = dart.call(MainActivity.CHANNELS[6], "getJson",
                    FlutterSide.args("url", url, "headers", FlutterSide.args("X-Token", "abc"))).await();
            assertEquals("[1,2]", get.value);
            // takeRequest returns requests in arrival order, so this is the GET above.
            RecordedRequest first = server.takeRequest();
            assertEquals("GET", first.getMethod());
            assertEquals("abc", first.getHeader("X-Token"));

            FlutterSide.Reply post = dart.call(MainActivity.CHANNELS[6], "postJson",
                    FlutterSide.args("url", url, "body", "{\"q\":1}", "headers", FlutterSide.args("X-Token", "def"))).await();
            assertEquals("{\"ok\":true}", post.value);
            RecordedRequest second = server.takeRequest();
            assertEquals("POST", second.getMethod());
            assertEquals("def", second.getHeader("X-Token"));
            // The body string is sent as given, with no re-encoding.
            assertEquals("{\"q\":1}", second.getBody().readUtf8());

            FlutterSide.Reply failed = dart.call(MainActivity.CHANNELS[6], "getJson", FlutterSide.args("url", url)).await();
            // A 503 is answered as error code music_api, not as a success carrying the empty body.
            assertEquals("music_api", failed.errorCode);
        }
    }

    @Test
    public void shareTextStartsAChooserOfTheText() {
        // Read without await, so shareText is expected to start the activity before call returns.
        assertNull(dart.call(MainActivity.CHANNELS[4], "shareText", FlutterSide.args("title", "Song", "text", "Listen")).errorCode);
        // getNextStartedActivity removes the intent it returns, so the next call would see only
        // later starts.
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The two-argument getParcelableExtra exists from API 33 onward.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Song", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Listen", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setKeepScreenAwakeSetsAndClearsTheFlag() {
        dart.call(MainActivity.CHANNELS[1], "setKeepScreenAwake", FlutterSide.args("enabled", true));
        int flags = dart.activity.getWindow().getAttributes().flags;
        // FLAG_KEEP_SCREEN_ON is one bit in the window flags, so it is tested with a mask rather
        // than by equality.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        dart.call(MainActivity.CHANNELS[1], "setKeepScreenAwake", FlutterSide.args("enabled", false));
        flags = dart.activity.getWindow().getAttributes().flags;
        assertFalse((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void updateShowsTheProgressAndStopEndsTheService() {
        String downloads = MainActivity.CHANNELS[5];
        // A total of 0 means an unknown size, which is expected to show as indeterminate progress
        // (checked below). Plain ints are passed here and longs further on, so the handler must
        // take either number type.
        dart.call(downloads, "update", FlutterSide.args("title", "Song", "downloadedBytes", 0, "totalBytes", 0));
        Intent start = shadowOf(dart.activity).getNextStartedService();
        assertEquals(DownloadForegroundService.ACTION_UPDATE, start.getAction());
        // The service is started by hand with the recorded intent. The startIds 1 and 2 mirror two
        // deliveries to the same service instance.
        ServiceController<DownloadForegroundService> service = Robolectric.buildService(DownloadForegroundService.class, start).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        Notification shown = shadow.getLastForegroundNotification();
        assertEquals("Song", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        dart.call(downloads, "update", FlutterSide.args("title", "Song", "downloadedBytes", 250L, "totalBytes", 1000L));
        service.withIntent(shadowOf(dart.activity).getNextStartedService()).startCommand(0, 2);
        Notification updated = shadow.getLastForegroundNotification();
        // Worked example: 250 of 1000 bytes is expected to show as 25, that is 250 × 100 / 1000.
        assertEquals(25, updated.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(updated.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        // Every update uses the same id, so each one replaces the earlier notification instead of
        // adding another.
        assertEquals(DownloadForegroundService.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());

        // stop takes null arguments and is only expected to request stopService, which the
        // activity shadow records.
        dart.call(downloads, "stop", null);
        assertEquals(DownloadForegroundService.class.getName(), shadowOf(dart.activity).getNextStoppedService().getComponent().getClassName());
        // The recorded stop does not end a service built by hand. Only destroying it shows whether
        // the service left the foreground and removed its notification.
        service.destroy();
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
    }
}

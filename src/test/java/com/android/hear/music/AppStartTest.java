/*
 * Starts MainActivity through FlutterSide and sends one method call on each of the seven channels
 * in MainActivity.CHANNELS plus the audio metadata channel, then waits for, prints and checks
 * every reply. The one network call, getJson, goes to a local MockWebServer that serves a single
 * queued body, so no outside host is needed.
 */
package com.android.hear.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity under Robolectric with the Flutter stand-in. One call goes on each
 * channel as the Dart side would send it, and each reply is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void everyChannelAnswers() throws Exception {
        FlutterSide dart = new FlutterSide();
        try (MockWebServer server = new MockWebServer()) {
            // The body is queued before the server starts, and getJson is expected to answer it
            // back as the raw string.
            server.enqueue(new MockResponse().setBody("{\"songs\":[]}"));
            server.start();
            // A LinkedHashMap keeps the calls in sending order, so the printout and any failure
            // follow the channel order.
            Map<String, FlutterSide.Reply> replies = new LinkedHashMap<>();
            // A blank URL is sent on purpose to reach the INVALID_URL error path.
            replies.put(MainActivity.CHANNELS[0], dart.call(MainActivity.CHANNELS[0], "parseIxnofenUrl", FlutterSide.args("url", " ")));
            replies.put(MainActivity.CHANNELS[1], dart.call(MainActivity.CHANNELS[1], "setKeepScreenAwake", FlutterSide.args("enabled", true)));
            replies.put(MainActivity.CHANNELS[2], dart.call(MainActivity.CHANNELS[2], "sdkInt", null));
            replies.put(MainActivity.CHANNELS[3], dart.call(MainActivity.CHANNELS[3], "release", null));
            replies.put(MainActivity.CHANNELS[4], dart.call(MainActivity.CHANNELS[4], "shareText", FlutterSide.args("title", "Song", "text", "Listen")));
            replies.put(MainActivity.CHANNELS[5], dart.call(MainActivity.CHANNELS[5], "stop", null));
            replies.put(MainActivity.CHANNELS[6], dart.call(MainActivity.CHANNELS[6], "getJson",
                    FlutterSide.args("url", server.url("/songs").toString(), "headers", Collections.emptyMap())));
            replies.put(FlutterSide.AUDIO_METADATA, dart.call(FlutterSide.AUDIO_METADATA, "readTags", FlutterSide.args()));
            for (Map.Entry<String, FlutterSide.Reply> entry : replies.entrySet()) {
                // await waits for each reply before it is printed, so replies that arrive later
                // are covered too.
                System.out.println(entry.getKey() + " -> " + entry.getValue().await());
                // A channel that answers notImplemented fails the test, with the channel name as
                // the message.
                assertFalse(entry.getKey(), entry.getValue().notImplemented);
            }
            assertEquals("INVALID_URL", replies.get(MainActivity.CHANNELS[0]).errorCode);
            assertEquals(35, replies.get(MainActivity.CHANNELS[2]).value);
            assertNull(replies.get(MainActivity.CHANNELS[3]).errorCode);
            assertEquals("{\"songs\":[]}", replies.get(MainActivity.CHANNELS[6]).value);
            // readTags with empty arguments and no source is expected to answer invalid_source.
            assertEquals("invalid_source", replies.get(FlutterSide.AUDIO_METADATA).errorCode);
        }
    }
}

/*
 * Drives MainActivity's method channels from the test the way the Dart side would. Each instance
 * builds and fully starts its own activity. call sends a MethodCall on a named channel through the
 * activity's engine, and a Reply records whichever of success, error or notImplemented the handler
 * gives. Answers given before call returns can be read at once, while answers posted back later
 * from other threads need Reply.await, which pumps the main looper until one lands.
 */
package com.android.hear.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** Plays the Dart side: starts MainActivity and sends calls on its channels. */
final class FlutterSide {
    static final String AUDIO_METADATA = "listen_flutter/audio_metadata";

    /**
     * setup drives the activity through create, start and resume, so its engine and channel
     * handlers exist before the first call.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The tests read errorCode or value straight from this return for handlers that answer
        // before send returns; anything later needs await.
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time, so args("url", u, "headers", map) gives {url=u,
        // headers=map}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key
        // throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** One call's answer, as the Dart side gets it. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Volatile because a handler thread may set it while await polls on the test thread.
         */
        volatile boolean answered;
        /**
         * Counts every answer, so tests can check that a request was answered exactly once.
         */
        int answers;
        Object value;
        String errorCode;
        String errorMessage;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answer();
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answer();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answer();
        }

        private void answer() {
            answers++;
            answered = true;
        }

        /** Runs the main looper until the answer comes, for work that other threads post back. */
        Reply await() {
            // Gives the handler 20 seconds. Each round runs everything posted to the main looper,
            // then sleeps 5 ms so background threads can make progress.
            long end = System.currentTimeMillis() + 20000;
            while (!answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!answered) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            // One more pass runs work posted together with or after the answer before the test
            // goes on to check its results.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", answered);
            return this;
        }

        @Override
        public String toString() {
            // notImplemented wins over an error code, and an error code wins over a success value.
            return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }
}

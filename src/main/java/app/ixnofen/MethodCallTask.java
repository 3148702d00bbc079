package app.ixnofen;

import callbacks.ErrorReplyRunnable;

import android.net.Uri;

import com.android.hear.music.MainActivity;

import java.util.List;
import java.util.Map;

/**
 * Runs MainActivity channel calls off the UI thread. Each kind replies on the UI thread: success
 * through ErrorReplyRunnable with a kind code, failure through ErrorReporter, whose kind picks the
 * error code.
 */
public final class MethodCallTask implements Runnable {

    public final int kind;
    public final MainActivity activity;
    public final N2.m_2 call;
    public final M2.l_2 result;

    public MethodCallTask(MainActivity mainActivity, N2.m_2 call,
            M2.l_2 flutterResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.call = call;
        this.result = flutterResult;
    }

    @Override
    public final void run() {
        int session = MainActivity.GLOBAL_SESSION;
        switch (kind) {
            case 0: {
                Object outcome;
                try {
                    // minimumDurationMs defaults to 30000 ms (30 s) when absent. Any Number is
                    // accepted and cut to a long.
                    Number number = (Number) call.a("minimumDurationMs");
                    outcome = activity.queryAudioTracks(number != null ? number.longValue() : 30000L);
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                if (!(outcome instanceof V2.d_2)) {
                    List list = (List) outcome;
                    activity.runOnUiThread(new ErrorReplyRunnable(result, 6, list));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 0));
                }
                return;
            }
            case 1: {
                Object outcome;
                try {
                    // The method name picks the request form. getJson passes a null body, and any
                    // other method passes the body or "". A missing url becomes "".
                    boolean isGetJson = i3.g_2.a(call.a, "getJson");
                    Map emptyHeaders = W2.r_2.k;
                    outcome = isGetJson
                            ? activity.httpRequest(
                                    (String) call.a("url") != null ? (String) call.a("url") : "",
                                    null,
                                    (Map) call.a("headers") != null
                                            ? (Map) call.a("headers")
                                            : emptyHeaders)
                            : activity.httpRequest(
                                    (String) call.a("url") != null ? (String) call.a("url") : "",
                                    (String) call.a("body") != null ? (String) call.a("body") : "",
                                    (Map) call.a("headers") != null
                                            ? (Map) call.a("headers")
                                            : emptyHeaders);
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                if (!(outcome instanceof V2.d_2)) {
                    String body = (String) outcome;
                    activity.runOnUiThread(new ErrorReplyRunnable(result, 8, body));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 2));
                }
                return;
            }
            case 2: {
                Object outcome;
                try {
                    // Missing strings become "", so saveToMusicLibrary never receives null, not
                    // even for mimeType.
                    String sourcePath = (String) call.a("sourcePath");
                    if (sourcePath == null) {
                        sourcePath = "";
                    }
                    String title = (String) call.a("title");
                    if (title == null) {
                        title = "";
                    }
                    String artist = (String) call.a("artist");
                    if (artist == null) {
                        artist = "";
                    }
                    String album = (String) call.a("album");
                    if (album == null) {
                        album = "";
                    }
                    String mimeType = (String) call.a("mimeType");
                    outcome = activity.saveToMusicLibrary(sourcePath, title, artist, album,
                            mimeType != null ? mimeType : "");
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                if (!(outcome instanceof V2.d_2)) {
                    Map map = (Map) outcome;
                    activity.runOnUiThread(new ErrorReplyRunnable(result, 7, map));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 1));
                }
                return;
            }
            default: {
                Object outcome;
                try {
                    String uriString = (String) call.a("uri");
                    if (uriString == null) {
                        uriString = "";
                    }
                    Uri parse = Uri.parse(uriString);
                    // Only content: URIs are accepted. Any other scheme fails before the resolver
                    // is touched.
                    if (!i3.g_2.a(parse.getScheme(), "content")) {
                        throw new IllegalArgumentException("无效的媒体文件地址");
                    }
                    outcome = Integer.valueOf(activity.getContentResolver().delete(parse, null, null));
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                // The deleted row count is dropped. Success replies null even when no row was
                // removed.
                if (!(outcome instanceof V2.d_2)) {
                    ((Number) outcome).intValue();
                    activity.runOnUiThread(new SuccessReporter(result, 0));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 3));
                }
                return;
            }
        }
    }
}

/*
 * Handles four MainActivity channel requests picked by kind: 0 lists audio tracks, 1 sends an HTTP
 * request, 2 saves a file to the music library, and any other value deletes a content URI. Every
 * branch catches all throwables into a Result.Failure, so exactly one reply is posted per run. The
 * success codes used are 6, 8 and 7 in that order, and deletion replies through SuccessReporter
 * kind 0.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;

import callbacks.SuccessReplyRunnable;

import android.net.Uri;

import com.android.hear.music.MainActivity;

import java.util.List;
import java.util.Map;

/**
 * Runs MainActivity channel calls off the UI thread. Each kind replies on the UI thread: success
 * through SuccessReplyRunnable with a kind code, failure through ErrorReporter, whose kind picks the
 * error code.
 */
public final class MethodCallTask implements Runnable {

    public final int kind;
    /**
     * Supplies both the work methods and the runOnUiThread used for every reply.
     */
    public final MainActivity activity;
    public final MethodCall call;
    /**
     * Answered once per run, either with a success value or with an ErrorReporter error.
     */
    public final MethodChannel.Result result;

    public MethodCallTask(MainActivity mainActivity, MethodCall call,
            MethodChannel.Result flutterResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.call = call;
        this.result = flutterResult;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Object outcome;
                try {
                    // The codec may deliver the duration as Integer or Long, so it is read as
                    // Number; when absent, the minimum is 30000 ms, that is 30 seconds.
                    Number number = (Number) call.argument("minimumDurationMs");
                    outcome = activity.queryAudioTracks(number != null ? number.longValue() : 30000L);
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    List list = (List) outcome;
                    activity.runOnUiThread(new SuccessReplyRunnable(result, 6, list));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 0));
                }
                return;
            }
            case 1: {
                Object outcome;
                try {
                    // getJson passes a null body, and every other method passes the body argument
                    // or an empty string. A missing url becomes an empty string and missing
                    // headers an empty map; the reply is the response text with code 8, or a
                    // music_api error.
                    boolean isGetJson = "getJson".equals(call.method);
                    Map emptyHeaders = MapsKt.emptyMap();
                    outcome = isGetJson
                            ? activity.httpRequest(
                                    call.argument("url") != null ? call.argument("url") : "",
                                    null,
                                    call.argument("headers") != null
                                            ? call.argument("headers")
                                            : emptyHeaders)
                            : activity.httpRequest(
                                    call.argument("url") != null ? call.argument("url") : "",
                                    call.argument("body") != null ? call.argument("body") : "",
                                    call.argument("headers") != null
                                            ? call.argument("headers")
                                            : emptyHeaders);
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    String body = (String) outcome;
                    activity.runOnUiThread(new SuccessReplyRunnable(result, 8, body));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 2));
                }
                return;
            }
            case 2: {
                Object outcome;
                try {
                    // Missing string arguments become empty strings rather than failing here; the
                    // resulting map is replied with code 7, and failures become publish_audio
                    // errors that carry the exception's class name.
                    String sourcePath = (String) call.argument("sourcePath");
                    if (sourcePath == null) {
                        sourcePath = "";
                    }
                    String title = (String) call.argument("title");
                    if (title == null) {
                        title = "";
                    }
                    String artist = (String) call.argument("artist");
                    if (artist == null) {
                        artist = "";
                    }
                    String album = (String) call.argument("album");
                    if (album == null) {
                        album = "";
                    }
                    String mimeType = (String) call.argument("mimeType");
                    outcome = activity.saveToMusicLibrary(sourcePath, title, artist, album,
                            mimeType != null ? mimeType : "");
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    Map map = (Map) outcome;
                    activity.runOnUiThread(new SuccessReplyRunnable(result, 7, map));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 1));
                }
                return;
            }
            default: {
                Object outcome;
                try {
                    String uriString = (String) call.argument("uri");
                    if (uriString == null) {
                        uriString = "";
                    }
                    Uri parse = Uri.parse(uriString);
                    if (!"content".equals(parse.getScheme())) {
                        throw new IllegalArgumentException("无效的媒体文件地址");
                    }
                    // The deleted-row count is boxed but not sent, because SuccessReporter kind 0
                    // replies null, so zero deleted rows also counts as success.
                    outcome = Integer.valueOf(activity.getContentResolver().delete(parse, null, null));
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    activity.runOnUiThread(new SuccessReporter(result, 0));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    activity.runOnUiThread(new ErrorReporter(result, failure, 3));
                }
                return;
            }
        }
    }
}

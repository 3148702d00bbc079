/*
 * Answers Flutter method-channel calls for MainActivity, with kind choosing which group of methods
 * one instance serves: URL parsing, screen wake, storage and audio publishing, audio effects, text
 * sharing, the download service, or JSON requests. Quick calls are answered inline. Parsing is
 * posted to the UI thread, and storage and JSON work goes to activity.ioExecutor with result
 * handed to a task, so this method returns without replying. Audio-effect and share calls catch
 * every Throwable into a kotlin Result and turn a failure into result.error. A method name that a
 * kind does not know gets notImplemented.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.android.hear.music.DownloadForegroundService;
import com.android.hear.music.MainActivity;

import java.io.File;

public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects the branch of onMethodCall: 0 through 5 map to fixed method groups, and any other
     * value falls to the getJson/postJson branch.
     */
    public final int kind;
    /**
     * Supplies the window, files directory, executor and audio effect objects that every branch
     * works on; apart from it and kind, the handler keeps no state.
     */
    public final MainActivity activity;

    /**
     * Each path ends in exactly one of success, error, notImplemented, or a hand-off of result to
     * a posted or executed task, and then returns.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0: {
                // A missing url becomes "" so the check below always gets a string. When isBlank
                // holds for it, the call answers INVALID_URL before anything is posted.
                if ("parseIxnofenUrl".equals(call.method)) {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    if (StringsKt.isBlank(url)) {
                        result.error("INVALID_URL", "URL cannot be empty", null);
                        return;
                    }
                    // ActionTask with kind 4 receives url and result and runs on the UI thread; no
                    // reply is sent here, so the reply depends on that task.
                    activity.runOnUiThread(new ActionTask(activity, url, result, 4));
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            }
            case 1: {
                if (!"setKeepScreenAwake".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                // Only an exact Boolean.TRUE sets the window's keep-screen-on flag. A missing or
                // non-boolean "enabled" clears it.
                if (Boolean.TRUE.equals(call.argument("enabled"))) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Replies null after either branch, so the caller learns that the flag change went
                // through.
                result.success(null);
                return;
            }
            case 2: {
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "sdkInt":
                            // Reports the device API level boxed as an Integer, for example 33 on
                            // Android 13.
                            result.success(Integer.valueOf(Build.VERSION.SDK_INT));
                            return;
                        case "downloadDirectory": {
                            File filesDir = activity.getFilesDir();
                            // The name has no separator, so the root check below gives rootLength
                            // 0 and the folder is placed inside filesDir.
                            File file = new File("music_downloads");
                            // Resolve the relative download folder against the files directory,
                            // leaving it unchanged when it already carries a root prefix.
                            String path = file.getPath();
                            char separatorChar = File.separatorChar;
                            int firstSeparator = StringsKt.indexOf(path, separatorChar, 0, false);
                            int rootLength;
                            // A leading separator: a lone one is a root of length 1, while two in
                            // a row read the path as //host/share and keep both names plus the
                            // separator after share. So //h/s/a gives hostEnd 3, shareEnd 5 and
                            // rootLength 6, //h has no host end and falls back to 1, and //h/s
                            // uses the whole length 5.
                            if (firstSeparator == 0) {
                                if (path.length() > 1 && path.charAt(1) == separatorChar) {
                                    int hostEnd = StringsKt.indexOf(path, separatorChar, 2, false);
                                    if (hostEnd >= 0) {
                                        int shareEnd = StringsKt.indexOf(path, separatorChar, hostEnd + 1, false);
                                        rootLength = shareEnd >= 0 ? shareEnd + 1 : path.length();
                                    } else {
                                        rootLength = 1;
                                    }
                                } else {
                                    rootLength = 1;
                                }
                            } else {
                                // A separator right after ':' keeps the drive prefix through that
                                // separator, so firstSeparator 2 gives 3. With no separator at
                                // all, the endsWith(':') check decides whether the whole path is root.
                                rootLength = firstSeparator > 0 && path.charAt(firstSeparator - 1) == ':' ? firstSeparator + 1
                                        : firstSeparator == -1 && StringsKt.endsWith(path, ':', false) ? path.length() : 0;
                            }
                            // Only a relative path is rebased onto filesDir; a rooted one is kept
                            // as it was built.
                            if (rootLength <= 0) {
                                String base = filesDir.toString();
                                // A separator goes between base and the name only when base is
                                // non-empty and it does not end with the separator. Otherwise the two
                                // are concatenated directly.
                                file = base.length() != 0 && !StringsKt.endsWith(base, separatorChar, false)
                                        ? new File(base + separatorChar + file) : new File(base + file);
                            }
                            // With filesDir /x/files this replies /x/files/music_downloads;
                            // getAbsolutePath leaves an already absolute path as it is.
                            result.success(file.getAbsolutePath());
                            return;
                        }
                        // publishAudio, deletePublishedAudio and scanAudio run on
                        // activity.ioExecutor as MethodCallTask kinds 2, 3 and 0, taking call and
                        // result along, so this thread returns without replying.
                        case "publishAudio":
                            activity.ioExecutor.execute(new MethodCallTask(activity, call, result, 2));
                            return;
                        case "deletePublishedAudio":
                            activity.ioExecutor.execute(new MethodCallTask(activity, call, result, 3));
                            return;
                        case "scanAudio":
                            activity.ioExecutor.execute(new MethodCallTask(activity, call, result, 0));
                            return;
                        case "publicMusicDirectory": {
                            // Builds a folder path under the shared Music directory and replies
                            // with it; new File does not create the folder, so it may not exist
                            // yet.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Hear Music");
                            result.success(file.getAbsolutePath());
                            return;
                        }
                        default:
                            break;
                    }
                }
                // Reached for a null method name or for any name the switch does not list.
                result.notImplemented();
                return;
            }
            case 3: {
                Object outcome;
                try {
                    String method = call.method;
                    if (method == null) {
                        result.notImplemented();
                        return;
                    }
                    // Switching on hashCode only picks a candidate. Each case still compares with
                    // equals because distinct names can share a hash, and a mismatch gets
                    // notImplemented.
                    switch (method.hashCode()) {
                        case -1407259067:
                            if (!method.equals("attach")) {
                                result.notImplemented();
                                return;
                            }
                            // A missing audioSessionId becomes 0, and whatever getEqualizerInfo
                            // returns becomes the success payload.
                            Number sessionId = (Number) call.argument("audioSessionId");
                            outcome = activity.getEqualizerInfo(sessionId != null ? sessionId.intValue() : 0);
                            break;
                        case -1170212414:
                            if (!method.equals("setBassStrength")) {
                                result.notImplemented();
                                return;
                            } else {
                                // A missing strength counts as 0. A null bassBoost skips the call,
                                // but the reply is still success with null.
                                Number bassValue = (Number) call.argument("strength");
                                double bassStrength = bassValue != null ? bassValue.doubleValue() : 0.0d;
                                BassBoost bassBoost = activity.bassBoost;
                                if (bassBoost != null) {
                                    // The strength is scaled by 1000 after coerceIn(0, 1), so 0.5 gives
                                    // 500 on the effect's 0 to 1000 scale. The short cast wraps
                                    // values above 32767 rather than capping them.
                                    bassBoost.setStrength((short) (int) (RangesKt.coerceIn(bassStrength, 0.0d, 1.0d) * 1000.0d));
                                }
                            }
                            outcome = null;
                            break;
                        case 123355606:
                            if (!method.equals("setBandGain")) {
                                result.notImplemented();
                                return;
                            } else {
                                Number band = (Number) call.argument("band");
                                int bandIndex = band != null ? band.intValue() : 0;
                                Number gainDb = (Number) call.argument("gainDb");
                                double gain = gainDb != null ? gainDb.doubleValue() : 0.0d;
                                Equalizer equalizer = activity.equalizer;
                                if (equalizer != null) {
                                    // Equalizer band levels are in millibels, so gainDb 3.5
                                    // becomes 350 through the times-100 scale. The fraction is
                                    // truncated, so 3.456 gives 345.
                                    equalizer.setBandLevel((short) bandIndex, (short) (int) (gain * 100.0d));
                                }
                            }
                            outcome = null;
                            break;
                        case 1090594823:
                            if (!method.equals("release")) {
                                result.notImplemented();
                                return;
                            }
                            // Any Throwable thrown by releaseAudioEffects is reported as an
                            // audio_effects error.
                            activity.releaseAudioEffects();
                            outcome = null;
                            break;
                        case 1364071551:
                            if (!method.equals("setEnabled")) {
                                result.notImplemented();
                                return;
                            } else {
                                // One flag drives all three effects together, a missing value
                                // means false, and any effect that is still null is skipped.
                                Boolean enabledArgument = (Boolean) call.argument("enabled");
                                boolean enabled = enabledArgument != null ? enabledArgument.booleanValue() : false;
                                Equalizer equalizer = activity.equalizer;
                                if (equalizer != null) {
                                    equalizer.setEnabled(enabled);
                                }
                                BassBoost bassBoost = activity.bassBoost;
                                if (bassBoost != null) {
                                    bassBoost.setEnabled(enabled);
                                }
                                Virtualizer virtualizer = activity.virtualizer;
                                if (virtualizer != null) {
                                    virtualizer.setEnabled(enabled);
                                }
                            }
                            outcome = null;
                            break;
                        case 1830111944:
                            if (!method.equals("setVirtualizerStrength")) {
                                result.notImplemented();
                                return;
                            } else {
                                Number virtualizerValue = (Number) call.argument("strength");
                                double virtualizerStrength = virtualizerValue != null ? virtualizerValue.doubleValue() : 0.0d;
                                Virtualizer virtualizer = activity.virtualizer;
                                if (virtualizer != null) {
                                    // Scaled the same way as bass strength: coerceIn keeps the
                                    // value within 0 to 1 before the times-1000 scale, so 2.0
                                    // gives 1000 and -1 gives 0.
                                    virtualizer.setStrength((short) (int) (RangesKt.coerceIn(virtualizerStrength, 0.0d, 1.0d) * 1000.0d));
                                }
                            }
                            outcome = null;
                            break;
                        default:
                            result.notImplemented();
                            return;
                    }
                } catch (Throwable e) {
                    // Any Throwable from the calls above becomes a Result.Failure holding it,
                    // including a ClassCastException from an argument of the wrong type.
                    outcome = ResultKt.createFailure(e);
                }
                // A success reply goes out unless outcome is a Result.Failure. The "audio_effects" error
                // follows when the outcome holds a throwable, and its message may be null.
                if (!(outcome instanceof Result.Failure)) {
                    result.success(outcome);
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    String message = failure.getMessage();
                    result.error("audio_effects", message, null);
                }
                return;
            }
            case 4: {
                if (!"shareText".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                Object outcome;
                try {
                    // Builds a plain-text ACTION_SEND intent and shows it through a chooser; a
                    // missing title or text is sent as an empty string.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String title = (String) call.argument("title");
                    if (title == null) {
                        title = "";
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    String text = (String) call.argument("text");
                    if (text == null) {
                        text = "";
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // startActivity runs inside the try, so a failure to launch the chooser
                    // becomes a share error instead of escaping.
                    activity.startActivity(Intent.createChooser(intent, "分享"));
                    outcome = Unit.INSTANCE;
                } catch (Throwable e) {
                    outcome = ResultKt.createFailure(e);
                }
                if (!(outcome instanceof Result.Failure)) {
                    // Success only means the chooser was started, not that anything was shared.
                    result.success(null);
                }
                Throwable error = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (error != null) {
                    String message = error.getMessage();
                    result.error("share", message, null);
                }
                return;
            }
            case 5: {
                if ("update".equals(call.method)) {
                    // update sends an explicit intent with a fixed action to
                    // DownloadForegroundService, carrying title, downloaded and total; title may
                    // be null, and missing byte counts go out as 0L.
                    Intent intent = new Intent(activity, DownloadForegroundService.class);
                    intent.setAction("com.android.hear.music.DOWNLOAD_UPDATE");
                    intent.putExtra("title", (String) call.argument("title"));
                    Number downloadedBytes = (Number) call.argument("downloadedBytes");
                    intent.putExtra("downloaded", downloadedBytes != null ? downloadedBytes.longValue() : 0L);
                    Number totalBytes = (Number) call.argument("totalBytes");
                    intent.putExtra("total", totalBytes != null ? totalBytes.longValue() : 0L);
                    // From API 26 the start goes through startForegroundService, and older versions call
                    // startService directly.
                    if (Build.VERSION.SDK_INT >= 26) {
                        activity.startForegroundService(intent);
                    } else {
                        activity.startService(intent);
                    }
                    result.success(null);
                    return;
                }
                if ("stop".equals(call.method)) {
                    // stop asks the service to stop and replies success at once.
                    activity.stopService(new Intent(activity, DownloadForegroundService.class));
                    result.success(null);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            }
            default: {
                // getJson and postJson run on activity.ioExecutor as MethodCallTask kind 1. The
                // list holds no null, so a null method fails contains and gets notImplemented.
                if (CollectionsKt.listOf(new String[]{"getJson", "postJson"}).contains(call.method)) {
                    activity.ioExecutor.execute(new MethodCallTask(activity, call, result, 1));
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            }
        }
    }

    /**
     * Binds the handler to one activity and one kind for its lifetime; both fields are final.
     */
    public ChannelHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }
}

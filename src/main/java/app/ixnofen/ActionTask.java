/*
 * Performs one of several unrelated jobs picked by kind, using three untyped slots whose meaning
 * changes per kind and which run() casts back to the expected types. Kinds 0 to 3 serve
 * AudioMetadataBridge: reading tags through a SourceLoader, relaunching a write after a
 * recoverable security error, loading a picked cover image, and preparing a tag write that
 * AudioWriteTask then commits. Kinds 4 and 5 start and call into a JsBridgeWebView, kind 6 loads
 * EmojiCompat font metadata, and kind 7 and every other value update media3 playback analytics.
 * The bridge kinds share one shape: the body's value, or a Result.Failure built from what it
 * threw, is either posted as a success runnable on the UI thread or passed to replyError.
 */
package app.ixnofen;

import callbacks.SuccessReplyRunnable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.MediaPeriodQueue;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionTask implements Runnable {

    /**
     * Selects the branch in run(); any value outside 0 to 7 runs the default branch, which treats
     * the slots as media3 listener arguments.
     */
    public final int kind;
    /**
     * Holds the bridge for kinds 0 to 3, the URL for 4, the JavaScript function name for 5, the
     * EmojiCompat callback for 6, the list builder for 7 and the listener for the default branch.
     */
    public final Object target;
    /**
     * Holds, by kind in order 0 to 7 and then default: SourceLoader, PendingWrite, image Uri,
     * MethodCall, Activity, WebView, emoji loader, period queue, event dispatcher.
     */
    public final Object arg1;
    /**
     * Holds the Flutter result for kinds 0, 2, 3 and 4, the failure for 1, the JavaScript argument
     * text for 5, the executor for 6, the reading period for 7 and the load data for the default
     * branch.
     */
    public final Object arg2;

    /**
     * Overload resolution picks this form whenever the first argument is statically an
     * AudioMetadataBridge; AudioWriteTask uses it for kind 1, putting the pending write in arg1
     * and the failure in arg2.
     */
    public ActionTask(AudioMetadataBridge target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    // Generic form: the first argument is arg1, the second one is the target.
    public ActionTask(Object arg1, Object target, Object arg2, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.target = target;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Reads tags: the loader resolves the source, copies it to a temp file and reads it,
            // and the returned map is replied with success code 5.
            case 0: {
                SourceLoader sourceLoader = (SourceLoader) arg1;
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                MethodChannel.Result flutterResult = (MethodChannel.Result) arg2;
                // Holds either the success value or a Result.Failure wrapping what was thrown, so
                // exactly one of the two checks below fires; the other bridge branches use the
                // same pattern.
                Object outcome;
                try {
                    outcome = sourceLoader.invoke();
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                // Any outcome that is not a Result.Failure is taken as the success value. The failure
                // check below is a separate test.
                if (!(outcome instanceof Result.Failure)) {
                    audioMetadataBridge.activity.runOnUiThread(new SuccessReplyRunnable(flutterResult, 5, outcome));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Runs on the UI thread after a write failed with a RecoverableSecurityException on
            // API 29, and shows the system prompt taken from the exception's user action.
            case 1: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                PendingWrite pendingWrite = (PendingWrite) arg1;
                Throwable securityError = (Throwable) arg2;
                Object outcome;
                try {
                    // The pending write is parked on the bridge before the prompt is launched; if
                    // anything below throws, it is cleared again, its temp file deleted and its
                    // own Flutter result answered with the error, so no write stays half open.
                    audioMetadataBridge.pendingWrite = pendingWrite;
                    // Request code 46120 is the same one AudioWriteTask uses for MediaStore write
                    // requests. The cast throws ClassCastException for any other throwable, and
                    // that is reported like any launch error.
                    audioMetadataBridge.activity.startIntentSenderForResult(((RecoverableSecurityException) securityError).getUserAction().getActionIntent().getIntentSender(), 46120, null, 0, 0, 0);
                    // No success reply is sent here; this branch only answers when the launch
                    // fails.
                    outcome = Unit.INSTANCE;
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    audioMetadataBridge.pendingWrite = null;
                    pendingWrite.tempFile.delete();
                    audioMetadataBridge.replyError(pendingWrite.result, failure);
                }
                return;
            }
            // Loads a picked cover image into memory and replies with a map holding the bytes and
            // a MIME type, using success code 2.
            case 2: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                Uri uri = (Uri) arg1;
                MethodChannel.Result flutterResult = (MethodChannel.Result) arg2;
                Object outcome;
                try {
                    InputStream openInputStream = audioMetadataBridge.activity.getContentResolver().openInputStream(uri);
                    if (openInputStream == null) {
                        throw new FileNotFoundException("无法读取所选图片");
                    }
                    byte[] byteArray;
                    try {
                        // The buffer starts at available() bytes when that exceeds 8192, so a
                        // stream that reports its size fills it without regrowth; the copy then
                        // reads in 8192-byte chunks.
                        int max = Math.max(8192, openInputStream.available());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(max);
                        ByteStreamsKt.copyTo(openInputStream, byteArrayOutputStream, 8192);
                        byteArray = byteArrayOutputStream.toByteArray();
                    } catch (Throwable readError) {
                        // close the stream, keeping the read error as the primary one
                        CloseableKt.closeFinally(openInputStream, readError);
                        throw readError;
                    }
                    // Closed here only on the success path; the catch above has already closed it
                    // on failure.
                    openInputStream.close();
                    // 20971520 is 20 × 1024 × 1024 bytes; the check runs after the full read and
                    // fails with code picture_too_large.
                    if (byteArray.length > 20971520) {
                        throw new CodedStateException("picture_too_large", "封面图片不能超过 20 MB");
                    }
                    Pair bytesEntry = new Pair("bytes", byteArray);
                    // The MIME type falls back in three steps: the content resolver's type, then a
                    // lookup by the URL's file extension lowercased with Locale.ROOT (an extension
                    // JPG is looked up as jpg), then image/jpeg when neither gives a value.
                    String type = audioMetadataBridge.activity.getContentResolver().getType(uri);
                    if (type == null) {
                        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        MimeTypeMap singleton = MimeTypeMap.getSingleton();
                        String lowerCase = fileExtensionFromUrl.toLowerCase(Locale.ROOT);
                        type = singleton.getMimeTypeFromExtension(lowerCase);
                        if (type == null) {
                            type = "image/jpeg";
                        }
                    }
                    outcome = MapsKt.mapOf(bytesEntry, new Pair("mimeType", type));
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    Map map = (Map) outcome;
                    audioMetadataBridge.activity.runOnUiThread(new SuccessReplyRunnable(flutterResult, 2, map));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Builds the pending write on this thread, then hands it to AudioWriteTask kind 0 on
            // the UI thread, which decides whether MediaStore write consent is needed first.
            case 3: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                MethodCall call = (MethodCall) arg1;
                MethodChannel.Result flutterResult = (MethodChannel.Result) arg2;
                Object outcome;
                try {
                    Object arguments = call.arguments;
                    // Arguments that are not a Map, including null, are passed as null.
                    outcome = audioMetadataBridge.prepareWrite(arguments instanceof Map ? (Map) arguments : null, flutterResult);
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    PendingWrite pendingWrite = (PendingWrite) outcome;
                    audioMetadataBridge.activity.runOnUiThread(new AudioWriteTask(audioMetadataBridge, pendingWrite, 0));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Starts a JsBridgeWebView parse; the reply is sent later by the page listener, the
            // error listener or the timeout task, not by this branch unless setup throws.
            case 4: {
                Activity activity = (Activity) arg1;
                String url = (String) target;
                MethodChannel.Result flutterResult = (MethodChannel.Result) arg2;
                // One flag, main-thread handler and view reference are passed to both listeners
                // and the timeout task; the catch below replies only if compareAndSet flips the
                // flag from false, so it never answers a result already marked as answered.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                Handler handler = new Handler(Looper.getMainLooper());
                // The reference is filled before the listeners are built, so they and the timeout
                // reach the view through it.
                Ref.ObjectRef webViewRef = new Ref.ObjectRef();
                try {
                    // The WebView is built on the application context, not on the activity.
                    Context applicationContext = activity.getApplicationContext();
                    JsBridgeWebView jsBridgeWebView = new JsBridgeWebView(applicationContext, url);
                    webViewRef.element = jsBridgeWebView;
                    jsBridgeWebView.pageLoadListener = new ParseResultCallback(flutterResult, atomicBoolean, handler, webViewRef, 0);
                    jsBridgeWebView.errorListener = new ParseResultCallback(flutterResult, atomicBoolean, handler, webViewRef, 1);
                    // 20000 ms gives a 20-second deadline for a reply.
                    handler.postDelayed(new WebParseTask(flutterResult, atomicBoolean, handler, webViewRef, 0), 20000L);
                    // A fixed parser page is loaded; the url argument goes to the view's
                    // constructor instead.
                    jsBridgeWebView.loadUrl("https://parser-host.example/page/lanzous.html");
                    return;
                } catch (Exception e) {
                    Log.e("IxnofenParse", "Unable to start parser", e);
                    if (atomicBoolean.compareAndSet(false, true)) {
                        flutterResult.error("EXCEPTION", e.getMessage(), null);
                        return;
                    }
                    return;
                }
            }
            // Calls a page function by building the script text functionName(arg2) with no result
            // callback; arg2 is inserted as-is and must already be JavaScript source, e.g.
            // onResult with the JSON text {"a":1} gives onResult({"a":1});.
            case 5: {
                JsBridgeWebView webView = (JsBridgeWebView) arg1;
                String functionName = (String) target;
                webView.evaluateJavascript(functionName + "(" + (String) arg2 + ");", null);
                return;
            }
            // Runs the default EmojiCompat font loading on a caller-supplied pool; the callback
            // hears success or failure, and the pool is shut down on every path, even when the
            // callback throws.
            case 6: {
                EmojiCompatInitializer.BackgroundDefaultLoader backgroundLoader = (EmojiCompatInitializer.BackgroundDefaultLoader) arg1;
                EmojiCompat.MetadataRepoLoaderCallback loaderCallback = (EmojiCompat.MetadataRepoLoaderCallback) target;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) arg2;
                try {
                    FontRequestEmojiCompatConfig fontConfig = DefaultEmojiCompatConfig.create(backgroundLoader.mContext);
                    // A null config, returned when no font provider exists, is turned into a
                    // failure reported through onFailed.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontRequestEmojiCompatConfig.FontRequestMetadataLoader metadataLoader = (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) fontConfig.mMetadataLoader;
                    // The executor is set under the loader's own lock before load() is called.
                    synchronized (metadataLoader.mLock) {
                        metadataLoader.mExecutor = threadPoolExecutor;
                    }
                    // the outcome is handed on, and then the executor is shut down
                    fontConfig.mMetadataLoader.load(new EmojiCompat.MetadataRepoLoaderCallback() {
                        @Override
                        public void onLoaded(MetadataRepo metadataRepo) {
                            try {
                                loaderCallback.onLoaded(metadataRepo);
                            } finally {
                                threadPoolExecutor.shutdown();
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            try {
                                loaderCallback.onFailed(throwable);
                            } finally {
                                threadPoolExecutor.shutdown();
                            }
                        }
                    });
                    return;
                } catch (Throwable error) {
                    loaderCallback.onFailed(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            // Updates media3 analytics after the period queue changes: the tracker gets a copy of
            // the built queue, its first period as the playing one and arg2 as the reading one.
            case 7: {
                MediaPeriodQueue mediaPeriodQueue = (MediaPeriodQueue) arg1;
                ImmutableList.Builder queueBuilder = (ImmutableList.Builder) target;
                MediaPeriodId period = (MediaPeriodId) arg2;
                DefaultAnalyticsCollector collector = mediaPeriodQueue.analyticsCollector;
                ImmutableList queue = queueBuilder.build();
                DefaultAnalyticsCollector.MediaPeriodQueueTracker tracker = collector.mediaPeriodQueueTracker;
                Player player = collector.player;
                // These getClass() calls throw NullPointerException when player or tracker is
                // null, and do nothing else.
                player.getClass();
                tracker.getClass();
                tracker.mediaPeriodQueue = ImmutableList.copyOf(queue);
                // An empty queue leaves the playing and reading periods unchanged.
                if (!queue.isEmpty()) {
                    tracker.playingMediaPeriod = (MediaPeriodId) queue.get(0);
                    period.getClass();
                    tracker.readingMediaPeriod = period;
                }
                // The current period is computed only while it is still null, so later runs reuse
                // the first value.
                if (tracker.currentPlayerMediaPeriod == null) {
                    tracker.currentPlayerMediaPeriod = DefaultAnalyticsCollector.MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue(player, tracker.mediaPeriodQueue, tracker.playingMediaPeriod, tracker.period);
                }
                // Timelines are refreshed from the player's current timeline on every run, whether
                // or not the queue was empty.
                tracker.updateMediaPeriodTimelines(player.getCurrentTimeline());
                return;
            }
            // Any other kind forwards a downstream format change to one listener, with the window
            // index and period ID taken from the dispatcher.
            default: {
                MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher) arg1;
                MediaSourceEventListener listener = (MediaSourceEventListener) target;
                MediaLoadData data = (MediaLoadData) arg2;
                listener.onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, data);
                return;
            }
        }
    }
}

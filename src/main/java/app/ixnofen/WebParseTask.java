/*
 * Kinds 0 and 2 race a shared AtomicBoolean against the success and error paths, so only one reply
 * goes out and a late timeout does nothing. Kind 1 creates the detached WebView, arms a kind 2
 * timeout on the owner's mainHandler, and attaches a PageLoadClient that shares the same flag and
 * timeout.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Ref;

import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

/**
 * A Runnable chosen by kind. 0 reports a parse timeout, 1 loads a page in a separate WebView, and
 * 2 reports that fetch timing out. Other kinds pass the dispatcher's window index to onUpstreamDiscarded.
 */
public final class WebParseTask implements Runnable {
    /**
     * Fixed at construction; the four-argument constructor always sets 2.
     */
    public final int kind;
    /**
     * What these four slots hold depends on kind, and each case casts them to the types it
     * expects.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public WebParseTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MethodChannel.Result result = (MethodChannel.Result) this.first;
                AtomicBoolean done = (AtomicBoolean) this.second;
                Handler handler = (Handler) this.third;
                Ref.ObjectRef webViewRef = (Ref.ObjectRef) this.fourth;
                // Shares done with ParseResultCallback. Clearing the handler cancels other pending
                // work before the release task is queued 500 ms later.
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    result.error("TIMEOUT", "蓝奏云解析超时", null);
                    handler.postDelayed(new WebViewReleaseTask(webViewRef), 500L);
                    break;
                }
                break;
            }
            case 1: {
                JsBridgeWebView jsBridgeWebView = (JsBridgeWebView) this.first;
                String url = (String) this.second;
                String errorCallbackName = (String) this.third;
                String callbackName = (String) this.fourth;
                AtomicBoolean done = new AtomicBoolean(false);
                // The new view is built from the application context, and the owner's user agent
                // is copied into its settings.
                WebView webView = new WebView(jsBridgeWebView.getContext().getApplicationContext());
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDomStorageEnabled(true);
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                settings.setUserAgentString(jsBridgeWebView.getSettings().getUserAgentString());
                WebParseTask timeoutTask = new WebParseTask(done, jsBridgeWebView, errorCallbackName, webView);
                // The 15 second timeout is posted before loadUrl, so a load that never finishes
                // and never errors still ends in the error callback.
                jsBridgeWebView.mainHandler.postDelayed(timeoutTask, 15000L);
                webView.setWebViewClient(new PageLoadClient(done, jsBridgeWebView, timeoutTask, url, callbackName, webView, errorCallbackName));
                webView.loadUrl(url);
                break;
            }
            case 2: {
                AtomicBoolean done = (AtomicBoolean) this.second;
                JsBridgeWebView jsBridgeWebView = (JsBridgeWebView) this.first;
                String errorCallbackName = (String) this.third;
                WebView webView = (WebView) this.fourth;
                // Winning done destroys the detached view, ignoring failures, and then sends the
                // fixed timeout message to errorCallbackName.
                if (done.compareAndSet(false, true)) {
                    try {
                        webView.destroy();
                    } catch (Throwable e) {
                    }
                    jsBridgeWebView.callJs(errorCallbackName, "获取网页源码超时");
                    break;
                }
                break;
            }
            default: {
                // Reads windowIndex from the dispatcher and forwards it with the period id and
                // load data.
                int index = ((MediaSourceEventListener.EventDispatcher) this.first).windowIndex;
                ((MediaSourceEventListener) this.second).onUpstreamDiscarded(index, (MediaPeriodId) this.third, (MediaLoadData) this.fourth);
                break;
            }
        }
    }

    /**
     * Builds the kind 2 timeout, storing its arguments in the slots case 2 reads: owner first,
     * flag second, callback name third, view fourth.
     */
    public WebParseTask(AtomicBoolean done, JsBridgeWebView owner, String errorCallbackName, WebView view) {
        this.kind = 2;
        this.second = done;
        this.first = owner;
        this.third = errorCallbackName;
        this.fourth = view;
    }
}

/*
 * Watches one WebView load. When the load finishes it reads the page's outerHTML through
 * CookieValueCallback, and on a load error it reports through the owner's error callback. It
 * shares done and timeoutTask with that callback, so the first outcome wins.
 */
package app.ixnofen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PageLoadClient extends WebViewClient {
    public final AtomicBoolean done;
    public final JsBridgeWebView owner;
    public final WebParseTask timeoutTask;
    public final String url;
    public final String callbackName;
    public final WebView view;
    public final String errorCallbackName;

    public PageLoadClient(AtomicBoolean atomicBoolean, JsBridgeWebView jsBridgeWebView, WebParseTask webParseTask, String url, String callbackName, WebView webView, String errorCallbackName) {
        this.done = atomicBoolean;
        this.owner = jsBridgeWebView;
        this.timeoutTask = webParseTask;
        this.url = url;
        this.callbackName = callbackName;
        this.view = webView;
        this.errorCallbackName = errorCallbackName;
    }

    @Override
    public final void onPageFinished(WebView webView, String pageUrl) {
        // Each finished load starts a new read; if more than one completes, done lets only the
        // first reply through.
        webView.evaluateJavascript("(function(){return document.documentElement.outerHTML;})();", new CookieValueCallback(this.done, this.owner, this.timeoutTask, this.url, this.callbackName, this, this.view));
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // When this wins done, it removes the timeout, sends the fixed prefix plus description to
        // errorCallbackName, and then destroys the view, ignoring destroy failures.
        if (this.done.compareAndSet(false, true)) {
            JsBridgeWebView jsBridgeWebView = this.owner;
            jsBridgeWebView.mainHandler.removeCallbacks(this.timeoutTask);
            jsBridgeWebView.callJs(this.errorCallbackName, "加载网页失败: " + description);
            try {
                this.view.destroy();
            } catch (Throwable e) {
            }
        }
    }
}

/*
 * Receives the page HTML from evaluateJavascript and passes it to the owner's JavaScript callback
 * together with the page's cookies. It shares done with PageLoadClient and the timeout task, so
 * whichever of them sets it first replies and the others do nothing. After replying it cancels the
 * pending timeout and destroys the view.
 */
package app.ixnofen;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CookieValueCallback implements ValueCallback {
    public final AtomicBoolean done;
    public final JsBridgeWebView owner;
    public final WebParseTask timeoutTask;
    public final String url;
    public final String callbackName;
    public final WebView view;

    public CookieValueCallback(AtomicBoolean atomicBoolean, JsBridgeWebView jsBridgeWebView, WebParseTask webParseTask, String url, String callbackName, PageLoadClient pageLoadClient, WebView webView) {
        this.done = atomicBoolean;
        this.owner = jsBridgeWebView;
        this.timeoutTask = webParseTask;
        this.url = url;
        this.callbackName = callbackName;
        this.view = webView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        try {
            WebView view = this.view;
            String html = (String) value;
            // If the error path or the timeout has already replied, this callback returns at once.
            if (!done.compareAndSet(false, true)) {
                return;
            }
            JsBridgeWebView jsBridgeWebView = this.owner;
            jsBridgeWebView.mainHandler.removeCallbacks(this.timeoutTask);
            // evaluateJavascript hands back a JSON-encoded string; unquote it
            if (html.length() >= 2 && html.charAt(0) == '"' && html.endsWith("\"")) {
                // Wrapping the quoted value in a JSON object lets JSONObject decode its escapes,
                // so a returned string holding a backslash-n escape comes out with a real newline.
                html = new JSONObject("{\"value\":" + html + "}").getString("value");
            }
            CookieManager instance = CookieManager.getInstance();
            String url = this.url;
            // A url with no cookie yields null, which is replaced by an empty string.
            String cookie = instance.getCookie(url);
            if (cookie == null) {
                cookie = "";
            }
            jsBridgeWebView.callJs(this.callbackName, url, html, cookie);
            try {
                view.destroy();
            } catch (Throwable e) {
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any caught Throwable without wrapping it, checked JSONException
            // included.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

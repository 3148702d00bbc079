/*
 * Embeds a WebView whose page script reaches this object as "app", making HTTP requests through
 * OkHttp, asking for HTML sources, reading the target string and reporting one final outcome.
 * Calls from script arrive off the main thread, so every step that touches the view or reports
 * back is posted to mainHandler. The reported flag is shared by success and error, so only the
 * first outcome is ever dispatched.
 */
package app.ixnofen;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

public final class JsBridgeWebView extends WebView {
    public final String target;
    public final Handler mainHandler;
    /**
     * One-shot latch set by whichever of success or error wins first; the shown code never resets
     * it.
     */
    public final AtomicBoolean reported;
    public final OkHttpClient client;
    public ParseResultCallback pageLoadListener;
    public ParseResultCallback errorListener;

    public JsBridgeWebView(Context context, String target) {
        super(context);
        this.target = target;
        // JavascriptInterface methods run on a WebView background thread, so view work must be
        // posted here to reach the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.reported = new AtomicBoolean(false);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // redirects are answered to the page as they come, not followed
        clientBuilder.followRedirects(false);
        this.client = clientBuilder.build();
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36");
        this.setWebChromeClient(new LoggingChromeClient());
        this.setWebViewClient(new UrlOverrideClient(0));
        // Only the methods marked @JavascriptInterface are callable from the page.
        this.addJavascriptInterface(this, "app");
    }

    /**
     * Joins the arguments into one argument list and posts it to the main thread; for example,
     * args "a" and "b" give "a","b", and no args give an empty string.
     */
    public final void callJs(String function, String... args) {
        StringBuilder builder = new StringBuilder();
        int count = 0;

        for (String arg : args) {
            ++count;
            // A comma goes before every argument except the first.
            if (count > 1) {
                builder.append(",");
            }

            // each argument becomes a quoted JSON string
            String quoted = JSONObject.quote(arg);
            builder.append(quoted);
        }

        String joined = builder.toString();
        this.mainHandler.post(new ActionTask(this, function, joined, 5));
    }

    @JavascriptInterface
    public final String ajax(String json) {
        try {
            JSONObject request = new JSONObject(json);
            String rawMethod = request.optString("method", "GET");
            // Locale.ROOT keeps "get" mapping to GET under any device locale.
            String method = rawMethod.toUpperCase(Locale.ROOT);
            String data = request.optString("data");
            RequestBody requestBody;
            // OkHttp rejects a body on GET and HEAD, so only other methods get one; missing data
            // becomes an empty form body.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                MediaType mediaType = null;
                try {
                    // If the media type cannot be parsed, the body is sent with no content type.
                    mediaType = MediaType.get("application/x-www-form-urlencoded");
                } catch (IllegalArgumentException ignored) {
                }
                requestBody = RequestBody.create(data, mediaType);
            } else {
                requestBody = null;
            }

            Request.Builder requestBuilder = new Request.Builder();
            // A missing url throws JSONException, which the outer catch turns into an empty-string
            // result.
            String url = request.getString("url");
            requestBuilder.url(url);
            requestBuilder.method(method, requestBody);
            JSONObject headers = request.optJSONObject("header");
            if (headers != null) {
                Iterator<String> keys = headers.keys();

                while (keys.hasNext()) {
                    String name = keys.next();
                    String value = headers.getString(name);
                    // header() replaces any earlier value under the same name.
                    requestBuilder.header(name, value);
                }
            }

            Request builtRequest = requestBuilder.build();
            // Non-2xx and 3xx replies come back as normal responses; only network failures throw.
            Response response = this.client.newCall(builtRequest).execute();
            String bodyText = null;
            String result;

            try {
                Headers responseHeaders = response.headers();
                JSONObject headerJson = new JSONObject();
                Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
                // The case-insensitive set merges repeated names, and Headers.get returns the last
                // value, so two Set-Cookie lines yield one entry holding the second.
                TreeSet<String> names = new TreeSet<>(comparator);
                int size = responseHeaders.size();
                for (int i = 0; i < size; i++) {
                    names.add(responseHeaders.name(i));
                }

                Iterable<String> headerNames = Collections.unmodifiableSet(names);
                for (String name : headerNames) {
                    headerJson.put(name, responseHeaders.get(name));
                }

                JSONObject resultJson = new JSONObject().put("header", headerJson);
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    BufferedSource source = responseBody.source();
                    try {
                        MediaType contentType = responseBody.contentType();
                        Charset charset;
                        // Uses the charset from Content-Type, falling back to UTF-8 when it is
                        // absent.
                        if (contentType == null || (charset = contentType.charset(Charsets.UTF_8)) == null) {
                            charset = Charsets.UTF_8;
                        }

                        // A leading byte order mark overrides the chosen charset and is consumed.
                        bodyText = source.readString(Util.readBomAsCharset(source, charset));
                    } catch (Throwable failure) {
                        // close the source, keeping the original failure
                        CloseableKt.closeFinally(source, failure);
                        throw failure;
                    }

                    source.close();
                }

                result = resultJson.put("body", bodyText == null ? "" : bodyText).toString();
            } catch (Throwable failure) {
                // close the response, keeping the original failure
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }

            response.close();
            return result;
        } catch (Exception e) {
            Log.e("IxnofenParse", "AJAX bridge failed", e);
            return "";
        }
    }

    @JavascriptInterface
    public final void fetchHtmlSource(String url, String successFunction, String errorFunction) {
        // The task receives the error function before the success function, the reverse of this
        // method's parameter order.
        this.mainHandler.post(new WebParseTask(this, url, errorFunction, successFunction, 1));
    }

    @JavascriptInterface
    public final String getTarget() {
        return this.target;
    }

    @JavascriptInterface
    public final void success(String url) {
        // A blank URL is dropped without setting the flag, so a later success or error can still
        // be reported.
        if (!StringsKt.isBlank(url)) {
            // compareAndSet lets only the first caller through even if success and error race.
            if (this.reported.compareAndSet(false, true)) {
                this.mainHandler.post(new ResultDispatcher(this, url, 1));
            }

        }
    }

    @JavascriptInterface
    public final void error(String reason) {
        if (this.reported.compareAndSet(false, true)) {
            this.mainHandler.post(new ResultDispatcher(this, reason, 0));
        }

    }
}

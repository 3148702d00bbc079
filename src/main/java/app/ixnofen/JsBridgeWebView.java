package app.ixnofen;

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
import java.util.regex.Pattern;

import org.json.JSONObject;

import p1.H_2;

public final class JsBridgeWebView extends WebView {
    public final String target;
    public final Handler mainHandler;
    public final AtomicBoolean reported;
    public final z3.p_2 client;
    public ParseResultCallback pageLoadListener;
    public ParseResultCallback errorListener;

    public JsBridgeWebView(Context context, String target) {
        super(context);
        this.target = target;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.reported = new AtomicBoolean(false);
        z3.o_2 clientBuilder = new z3.o_2();
        clientBuilder.r = A3.c_2.b();
        clientBuilder.s = A3.c_2.b();
        clientBuilder.h = false;
        this.client = new z3.p_2(clientBuilder);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36");
        this.setWebChromeClient(new LoggingChromeClient());
        this.setWebViewClient(new UrlOverrideClient(0));
        this.addJavascriptInterface(this, "app");
    }

    public final void callJs(String function, String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append((CharSequence) "");
        int count = 0;

        for (String arg : args) {
            ++count;
            if (count > 1) {
                builder.append((CharSequence) ",");
            }

            // each argument becomes a quoted JSON string
            String quoted = JSONObject.quote(arg);
            builder.append((CharSequence) quoted);
        }

        builder.append((CharSequence) "");
        String joined = builder.toString();
        this.mainHandler.post(new ActionTask(this, function, joined, 5));
    }

    @JavascriptInterface
    public final String ajax(String json) {
        try {
            JSONObject request = new JSONObject(json);
            String rawMethod = request.optString("method", "GET");
            String method = rawMethod.toUpperCase(Locale.ROOT);
            String data = request.optString("data");
            E3.i_2 requestBody;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                // reads the media type pattern, which initializes that class
                Pattern typePattern = z3.n_2.c;
                z3.n_2 mediaType = null;
                try {
                    mediaType = O3.b_2.l("application/x-www-form-urlencoded");
                } catch (IllegalArgumentException ignored) {
                }
                requestBody = d2.d_2.j(data, mediaType);
            } else {
                requestBody = null;
            }

            Q3.c_2 requestBuilder = new Q3.c_2(5);
            String url = request.getString("url");
            requestBuilder.k(url);
            requestBuilder.h(method, requestBody);
            JSONObject headers = request.optJSONObject("header");
            if (headers != null) {
                Iterator<String> keys = headers.keys();

                while (keys.hasNext()) {
                    String name = keys.next();
                    String value = headers.getString(name);
                    H_2 headersBuilder = (H_2) requestBuilder.m;
                    H3.l_2.e(name);
                    H3.l_2.g(value, name);
                    headersBuilder.f(name, value);
                }
            }

            R3.d_2 builtRequest = requestBuilder.d();
            z3.s_2 response = new D3.i_2(this.client, builtRequest).c();
            String bodyText = null;
            String result;

            try {
                z3.j_2 responseHeaders = response.p;
                JSONObject headerJson = new JSONObject();
                Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
                TreeSet<String> names = new TreeSet<>(comparator);
                int size = responseHeaders.size();
                for (int i = 0; i < size; i++) {
                    names.add(responseHeaders.b(i));
                }

                Iterable<String> headerNames = Collections.unmodifiableSet(names);
                for (String name : headerNames) {
                    headerJson.put(name, responseHeaders.a(name));
                }

                JSONObject resultJson = new JSONObject().put("header", headerJson);
                z3.u_2 responseBody = response.q;
                if (responseBody != null) {
                    M3.h_2 source = responseBody.f();
                    try {
                        z3.n_2 contentType = responseBody.c();
                        Charset charset;
                        if (contentType == null || (charset = contentType.a(p3.a_2.a)) == null) {
                            charset = p3.a_2.a;
                        }

                        bodyText = source.r(A3.c_2.r(source, charset));
                    } catch (Throwable failure) {
                        // close the source, keeping the original failure
                        a.a_2.e(source, failure);
                        throw failure;
                    }

                    source.close();
                }

                result = resultJson.put("body", bodyText == null ? "" : bodyText).toString();
            } catch (Throwable failure) {
                // close the response, keeping the original failure
                a.a_2.e(response, failure);
                throw failure;
            }

            response.close();
            return result;
        } catch (Exception e) {
            Log.e("IxnofenParse", "AJAX bridge failed", (Throwable) e);
            return "";
        }
    }

    @JavascriptInterface
    public final void fetchHtmlSource(String url, String successFunction, String errorFunction) {
        this.mainHandler.post((Runnable) (new WebParseTask(this, url, errorFunction, successFunction, 1)));
    }

    @JavascriptInterface
    public final String getTarget() {
        return this.target;
    }

    @JavascriptInterface
    public final void success(String url) {
        if (!p3.f_2.H(url)) {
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

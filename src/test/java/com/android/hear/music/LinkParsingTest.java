/*
 * Tests the link parser channel and JsBridgeWebView's ajax and fetchHtmlSource. The views are
 * created inside the code under test, so the tests find them through the WebParseTask timeouts
 * posted to the main looper, using pendingTimeout. Each test then drives time with the paused main
 * looper: idle runs posted answers, and idleFor moves the clock past delayed destroys and
 * timeouts. That is how the tests show a request is answered once and only once.
 */
package com.android.hear.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ixnofen.JsBridgeWebView;
import app.ixnofen.WebParseTask;

import java.lang.reflect.Field;
import java.time.Duration;

import kotlin.jvm.internal.Ref;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Link parsing through the WebView JS bridge. Robolectric's WebView runs no page: the test acts as
 * the page through the bridge, and as WebView through its client's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkParsingTest {
    static final String PARSER = MainActivity.CHANNELS[0];
    final FlutterSide dart = new FlutterSide();

    /** The WebParseTask of this kind waiting on the main looper (a timeout). */
    static WebParseTask pendingTimeout(int kind) throws ReflectiveOperationException {
        // Both fields are private to the platform classes, hence the reflection and setAccessible.
        // The queue is a linked list from mMessages through each Message's next.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message message = (Message) head.get(Looper.getMainLooper().getQueue()); message != null; message = (Message) next.get(message)) {
            // The first queued task of the wanted kind is returned. Kind 0 is posted by
            // parseIxnofenUrl and kind 2 by fetchHtmlSource, as the callers below use them.
            if (message.getCallback() instanceof WebParseTask && ((WebParseTask) message.getCallback()).kind == kind) {
                return (WebParseTask) message.getCallback();
            }
        }
        // Reaching the end of the queue means the code under test posted no such timeout.
        throw new AssertionError("no pending WebParseTask of kind " + kind);
    }

    /**
     * The one-element array hands the new Reply back to the caller while the method returns the
     * view.
     */
    JsBridgeWebView startParse(FlutterSide.Reply[] reply) throws ReflectiveOperationException {
        reply[0] = dart.call(PARSER, "parseIxnofenUrl", FlutterSide.args("url", "https://share.example/abc"));
        // The task's fourth field holds a Kotlin Ref.ObjectRef, and its element is the bridge view
        // that the parse uses.
        JsBridgeWebView view = (JsBridgeWebView) ((Ref.ObjectRef) pendingTimeout(0).fourth).element;
        assertEquals("https://share.example/abc", view.getTarget());
        // The view loads the parser page, not the share link; the link is only kept as the view's
        // target.
        assertEquals("https://parser-host.example/page/lanzous.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        return view;
    }

    @Test
    public void parseAnswersTheFirstReportAndReleasesTheView() throws ReflectiveOperationException {
        FlutterSide.Reply[] reply = new FlutterSide.Reply[1];
        JsBridgeWebView view = startParse(reply);
        // The second report comes after the first and must be ignored, which the answer count of 1
        // below confirms.
        view.success("https://files.example/song.mp3");
        view.error("too late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://files.example/song.mp3", reply[0].value);
        // The view is expected to be destroyed within 500 ms after the answer, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(view).wasDestroyCalled());
        // Thirty seconds runs past the parse timeout, which must not answer a request that was
        // already answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, reply[0].answers);

        // startParse puts a new Reply into reply[0], so the checks below see only this parse.
        JsBridgeWebView failing = startParse(reply);
        failing.error("no link");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PARSE_ERROR", reply[0].errorCode);
        assertEquals("no link", reply[0].errorMessage);

        startParse(reply);
        // With no report at all, 20 seconds is enough for the kind 0 timeout to answer TIMEOUT,
        // and only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("TIMEOUT", reply[0].errorCode);
        assertEquals(1, reply[0].answers);

        // An empty url is refused before any view is made, with an answer given synchronously.
        assertEquals("INVALID_URL", dart.call(PARSER, "parseIxnofenUrl", FlutterSide.args("url", "")).errorCode);
    }

    @Test
    public void ajaxMakesTheRequestAndAnswersHeaderAndBody() throws Exception {
        // Built directly, so ajax and fetchHtmlSource can be driven without a parse request around
        // them.
        JsBridgeWebView view = new JsBridgeWebView(dart.activity, "https://share.example/abc");
        try (MockWebServer server = new MockWebServer()) {
            // The 302 is not followed. Its own header and body come back, and the POST below
            // receives the second queued response, not a request for /next.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next").setBody("moved"));
            server.enqueue(new MockResponse().setHeader("X-Reply", "yes").setBody("{\"url\":\"x\"}"));
            server.start();
            // ajax takes a JSON string with url and optional method, data and header, and returns
            // a JSON string with header and body. With no method it sends a GET.
            JSONObject get = new JSONObject(view.ajax(new JSONObject().put("url", server.url("/a")).toString()));
            assertEquals("/next", get.getJSONObject("header").getString("Location"));
            assertEquals("moved", get.getString("body"));
            assertEquals("GET", server.takeRequest().getMethod());

            // A lower-case method name is accepted.
            JSONObject post = new JSONObject(view.ajax(new JSONObject().put("url", server.url("/b")).put("method", "post")
                    .put("data", "a=1&b=2").put("header", new JSONObject().put("Referer", "https://share.example/")).toString()));
            assertEquals("yes", post.getJSONObject("header").getString("X-Reply"));
            assertEquals("{\"url\":\"x\"}", post.getString("body"));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("https://share.example/", request.getHeader("Referer"));
            assertEquals("a=1&b=2", request.getBody().readUtf8());
            // Form data gets a form-urlencoded Content-Type. startsWith allows for a charset
            // suffix.
            assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
            // Once the server is down the request fails, and ajax answers an empty string instead
            // of throwing.
            server.shutdown();
            assertEquals("", view.ajax(new JSONObject().put("url", server.url("/c")).toString()));
        }
    }

    /** fetchHtmlSource's own WebView, found through its timeout. */
    static WebView fetch(JsBridgeWebView view) throws ReflectiveOperationException {
        // "ok" and "err" are the names of the script functions that the result is reported to on
        // the bridge view, as the evaluated calls below show.
        view.fetchHtmlSource("https://share.example/page", "ok", "err");
        shadowOf(Looper.getMainLooper()).idle();
        // The kind 2 task holds the WebView directly, not inside a Ref.
        return (WebView) pendingTimeout(2).fourth;
    }

    @Test
    public void fetchHtmlSourceReportsTheHtmlOrOneError() throws ReflectiveOperationException {
        JsBridgeWebView view = new JsBridgeWebView(dart.activity, "https://share.example/abc");
        // The cookie for the page URL is expected as the third argument of the success call.
        CookieManager.getInstance().setCookie("https://share.example/page", "sid=1");
        WebView page = fetch(view);
        assertEquals("https://share.example/page", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The test plays WebView: finishing the page makes the fetcher evaluate a script whose
        // callback the test then answers.
        client.onPageFinished(page, "https://share.example/page");
        // The value comes JSON-encoded, as evaluateJavascript gives it. Example: the literal
        // "<html>a\"b</html>" decodes to <html>a"b</html> and is written back out as
        // "<html>a\"b<\/html>", with every slash escaped.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>a\\\"b</html>\"");
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments come in the order page URL, html, cookie.
        assertEquals("ok(\"https:\\/\\/share.example\\/page\",\"<html>a\\\"b<\\/html>\",\"sid=1\");", shadowOf(view).getLastEvaluatedJavascript());
        assertTrue(shadowOf(page).wasDestroyCalled());

        WebView failing = fetch(view);
        WebViewClient failingClient = shadowOf(failing).getWebViewClient();
        // The error is reported through err, with the WebView's description after a fixed prefix.
        failingClient.onReceivedError(failing, -2, "net::ERR_NAME_NOT_RESOLVED", "https://share.example/page");
        shadowOf(Looper.getMainLooper()).idle();
        String reported = shadowOf(view).getLastEvaluatedJavascript();
        assertEquals("err(\"加载网页失败: net::ERR_NAME_NOT_RESOLVED\");", reported);
        // Marks the view's last script, so any second report would replace it and show.
        view.evaluateJavascript("cleared", null);
        failingClient.onReceivedError(failing, -2, "again", "https://share.example/page");
        // Neither a second error nor the timeout may report again once this fetch has failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("cleared", shadowOf(view).getLastEvaluatedJavascript());

        fetch(view);
        // With no callbacks at all, 15 seconds is enough for the fetch timeout to report its own
        // error text through err.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("err(\"获取网页源码超时\");", shadowOf(view).getLastEvaluatedJavascript());
    }
}

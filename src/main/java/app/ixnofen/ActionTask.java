package app.ixnofen;

import callbacks.ErrorReplyRunnable;

import N1.C_2;
import N1.z_2;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import c0.O;

import j0.S_2;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import v0.D_2;
import v0.H_2;

/**
 * One Runnable that runs several jobs, chosen by kind. arg1, target and arg2 are cast differently
 * for each kind, so passing the wrong arguments for a kind fails with ClassCastException only when
 * run executes.
 */
public final class ActionTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    /**
     * In this form the bridge becomes target. In the generic form the first argument becomes arg1
     * instead.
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
            // Kind 0 reads tags from the call's source on this thread. A throw from the loader is
            // caught and kept as the outcome, and the reply goes through the UI thread or
            // replyError.
            case 0: {
                SourceLoader sourceLoader = (SourceLoader) arg1;
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                M2.l_2 flutterResult = (M2.l_2) arg2;
                Object outcome;
                try {
                    outcome = sourceLoader.b();
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                // Any outcome that is not a V2.d_2 is taken as the success value. The failure
                // check below is a separate test.
                if (!(outcome instanceof V2.d_2)) {
                    audioMetadataBridge.activity.runOnUiThread(new ErrorReplyRunnable(flutterResult, 5, outcome));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Kind 1 retries a write through the user's consent for a
            // RecoverableSecurityException. Request code 46120 is the same one AudioWriteTask uses
            // for createWriteRequest, so both consent paths come back under one code.
            case 1: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                PendingWrite pendingWrite = (PendingWrite) arg1;
                Throwable securityError = (Throwable) arg2;
                Object outcome;
                try {
                    // The pending write is stored before the intent is launched, so it is already
                    // set when the result comes back.
                    audioMetadataBridge.pendingWrite = pendingWrite;
                    // The cast assumes arg2 is a RecoverableSecurityException. AudioWriteTask
                    // checks this before it posts kind 1.
                    audioMetadataBridge.activity.startIntentSenderForResult(((RecoverableSecurityException) securityError).getUserAction().getActionIntent().getIntentSender(), 46120, null, 0, 0, 0);
                    outcome = V2.h_2.a;
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                Throwable failure = V2.e_2.a(outcome);
                // A failed launch is rolled back: the stored write is cleared, the temp copy is
                // deleted, and then the error is sent.
                if (failure != null) {
                    audioMetadataBridge.pendingWrite = null;
                    pendingWrite.tempFile.delete();
                    audioMetadataBridge.replyError(pendingWrite.result, failure);
                }
                return;
            }
            // Kind 2 reads a picked image fully into memory and replies with a map holding "bytes"
            // and "mimeType".
            case 2: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                Uri uri = (Uri) arg1;
                N2.o_2 flutterResult = (N2.o_2) arg2;
                Object outcome;
                try {
                    InputStream openInputStream = audioMetadataBridge.activity.getContentResolver().openInputStream(uri);
                    if (openInputStream == null) {
                        throw new FileNotFoundException("无法读取所选图片");
                    }
                    byte[] byteArray;
                    try {
                        // available() is only an estimate and may be 0, so the buffer starts at
                        // 8192 bytes or more and grows as needed.
                        int max = Math.max(8192, openInputStream.available());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(max);
                        O3.b_2.e(openInputStream, byteArrayOutputStream);
                        byteArray = byteArrayOutputStream.toByteArray();
                        i3.g_2.d("toByteArray(...)", byteArray);
                    } catch (Throwable readError) {
                        // close the stream, keeping the read error as the primary one
                        a.a_2.e(openInputStream, readError);
                        throw readError;
                    }
                    // The stream is closed here only on success. The failure path closes it above
                    // before rethrowing.
                    openInputStream.close();
                    // The size is checked after the whole image has been read. 20971520 = 20 ×
                    // 1024 × 1024, which is the 20 MB named in the message.
                    if (byteArray.length > 20971520) {
                        throw new CodedStateException("picture_too_large", "封面图片不能超过 20 MB");
                    }
                    V2.c_2 bytesEntry = new V2.c_2("bytes", byteArray);
                    String type = audioMetadataBridge.activity.getContentResolver().getType(uri);
                    // When the resolver gives no type, the type comes from the URI's extension.
                    // The extension is lowercased with Locale.ROOT so locale case rules can't
                    // change it. An unknown extension ends as image/jpeg.
                    if (type == null) {
                        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        MimeTypeMap singleton = MimeTypeMap.getSingleton();
                        i3.g_2.b(fileExtensionFromUrl);
                        String lowerCase = fileExtensionFromUrl.toLowerCase(Locale.ROOT);
                        i3.g_2.d("toLowerCase(...)", lowerCase);
                        type = singleton.getMimeTypeFromExtension(lowerCase);
                        if (type == null) {
                            type = "image/jpeg";
                        }
                    }
                    outcome = W2.t_2.G(bytesEntry, new V2.c_2("mimeType", type));
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                if (!(outcome instanceof V2.d_2)) {
                    Map map = (Map) outcome;
                    audioMetadataBridge.activity.runOnUiThread(new ErrorReplyRunnable(flutterResult, 2, map));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Kind 3 prepares the write off the UI thread, then hands the PendingWrite to
            // AudioWriteTask kind 0 on the UI thread. Call arguments that are not a Map are passed
            // as null.
            case 3: {
                AudioMetadataBridge audioMetadataBridge = (AudioMetadataBridge) target;
                N2.m_2 call = (N2.m_2) arg1;
                M2.l_2 flutterResult = (M2.l_2) arg2;
                Object outcome;
                try {
                    Object arguments = call.b;
                    outcome = audioMetadataBridge.prepareWrite(arguments instanceof Map ? (Map) arguments : null, flutterResult);
                } catch (Throwable error) {
                    outcome = m2.a_2.b(error);
                }
                if (!(outcome instanceof V2.d_2)) {
                    PendingWrite pendingWrite = (PendingWrite) outcome;
                    audioMetadataBridge.activity.runOnUiThread(new AudioWriteTask(audioMetadataBridge, pendingWrite, 0));
                }
                Throwable failure = V2.e_2.a(outcome);
                if (failure != null) {
                    audioMetadataBridge.replyError(flutterResult, failure);
                }
                return;
            }
            // Kind 4 starts a WebView parse. The AtomicBoolean is shared by the load, error and
            // timeout callbacks, so only the first of them answers the result.
            case 4: {
                Activity activity = (Activity) arg1;
                String str = (String) target;
                M2.l_2 flutterResult = (M2.l_2) arg2;
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                Handler handler = new Handler(Looper.getMainLooper());
                i3.n_2 webViewRef = new i3.n_2();
                try {
                    Context applicationContext = activity.getApplicationContext();
                    i3.g_2.d("getApplicationContext(...)", applicationContext);
                    JsBridgeWebView jsBridgeWebView = new JsBridgeWebView(applicationContext, str);
                    webViewRef.k = jsBridgeWebView;
                    jsBridgeWebView.pageLoadListener = new ParseResultCallback(flutterResult, atomicBoolean, handler, webViewRef, 0);
                    jsBridgeWebView.errorListener = new ParseResultCallback(flutterResult, atomicBoolean, handler, webViewRef, 1);
                    // The timeout runs on the main looper after 20000 ms, which is 20 s.
                    handler.postDelayed(new WebParseTask(flutterResult, atomicBoolean, handler, webViewRef, 0), 20000L);
                    Object webView = webViewRef.k;
                    if (webView == null) {
                        i3.g_2.h("webView");
                        throw null;
                    }
                    ((JsBridgeWebView) webView).loadUrl("https://parser-host.example/page/lanzous.html");
                    return;
                } catch (Exception e) {
                    Log.e("IxnofenParse", "Unable to start parser", e);
                    // The start-up error is sent only if no callback has answered already. The
                    // same result is never answered twice.
                    if (atomicBoolean.compareAndSet(false, true)) {
                        flutterResult.error("EXCEPTION", e.getMessage(), null);
                        return;
                    }
                    return;
                }
            }
            // Kind 5 calls a JavaScript function. arg2 is pasted into the script unchanged, so it
            // must already be a valid JS argument list, such as a quoted string.
            case 5: {
                JsBridgeWebView webView = (JsBridgeWebView) arg1;
                String functionName = (String) target;
                webView.evaluateJavascript(functionName + "(" + (String) arg2 + ");", null);
                return;
            }
            // Kind 6 loads the emoji font. On any failure the callback receives the error and the
            // executor that was passed in is shut down.
            case 6: {
                R.n_2 config = (R.n_2) arg1;
                d2.d_2 loaderCallback = (d2.d_2) target;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) arg2;
                try {
                    R.s_2 fontConfig = a.a_2.i(config.k);
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    R.r_2 loader = (R.r_2) fontConfig.a;
                    synchronized (loader.n) {
                        loader.p = threadPoolExecutor;
                    }
                    fontConfig.a.a(new R.m_2(loaderCallback, threadPoolExecutor));
                    return;
                } catch (Throwable error) {
                    loaderCallback.u(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            // Kind 7 sets the first queue entry and the period only when the queue is non-empty.
            case 7: {
                S_2 host = (S_2) arg1;
                z_2 queueHolder = (z_2) target;
                D_2 period = (D_2) arg2;
                k0.e_2 component = host.c;
                N1.S_2 queue = queueHolder.f();
                R3.d_2 request = component.n;
                J0.e_2 protocol = component.q;
                // These getClass() calls act as null checks. They throw NullPointerException
                // before anything is assigned.
                protocol.getClass();
                request.getClass();
                request.c = C_2.i(queue);
                if (!queue.isEmpty()) {
                    request.f = (D_2) queue.get(0);
                    period.getClass();
                    request.g = period;
                }
                // request.e is computed only while it is still null, so later runs reuse the first
                // value.
                if (((D_2) request.e) == null) {
                    request.e = R3.d_2.h(protocol, (C_2) request.c, (D_2) request.f, (O) request.b);
                }
                request.n(((j0.C_2) protocol).R());
                return;
            }
            default: {
                o0.f_2 listenerEntry = (o0.f_2) arg1;
                H_2 listener = (H_2) target;
                v0.A_2 data = (v0.A_2) arg2;
                listener.m(listenerEntry.a, listenerEntry.b, data);
                return;
            }
        }
    }
}

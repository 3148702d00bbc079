package app.ixnofen;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers one parse outcome. Kind 0 sends text as success, and any other kind sends a PARSE_ERROR
 * with text as the message.
 */
public final class ParseResultCallback implements Function1 {
    public final int kind;
    public final MethodChannel.Result result;
    public final AtomicBoolean done;
    public final Handler handler;
    public final Ref.ObjectRef webViewRef;

    public ParseResultCallback(MethodChannel.Result result, AtomicBoolean atomicBoolean, Handler handler, Ref.ObjectRef webViewRef, int kind) {
        this.kind = kind;
        this.result = result;
        this.done = atomicBoolean;
        this.handler = handler;
        this.webViewRef = webViewRef;
    }

    @Override
    public final Object invoke(Object value) {
        String text = (String) value;
        switch (kind) {
            case 0:
                // done is shared with the timeout task, so only the first caller replies and later
                // ones do nothing. removeCallbacksAndMessages(null) drops every pending message on
                // handler, the timeout included. WebViewReleaseTask with webViewRef runs 500 ms later
                // and releases the view.
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    result.success(text);
                    handler.postDelayed(new WebViewReleaseTask(webViewRef), 500L);
                    break;
                }
                break;
            default:
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    result.error("PARSE_ERROR", text, null);
                    handler.postDelayed(new WebViewReleaseTask(webViewRef), 500L);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}

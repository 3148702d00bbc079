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
    public final MethodChannel.Result callback;
    public final AtomicBoolean done;
    public final Handler handler;
    public final Ref.ObjectRef completion;

    public ParseResultCallback(MethodChannel.Result result, AtomicBoolean atomicBoolean, Handler handler, Ref.ObjectRef completion, int kind) {
        this.kind = kind;
        this.callback = result;
        this.done = atomicBoolean;
        this.handler = handler;
        this.completion = completion;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        String text = (String) value;
        Ref.ObjectRef completion = this.completion;
        Handler handler = this.handler;
        MethodChannel.Result callback = this.callback;
        AtomicBoolean done = this.done;
        switch (kind) {
            case 0:
                // done is shared with the timeout task, so only the first caller replies and later
                // ones do nothing. removeCallbacksAndMessages(null) drops every pending message on
                // handler, the timeout included. WebViewReleaseTask with completion runs 500 ms later
                // and releases the view.
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    callback.success(text);
                    handler.postDelayed(new WebViewReleaseTask(completion), 500L);
                    break;
                }
                break;
            default:
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    callback.error("PARSE_ERROR", text, null);
                    handler.postDelayed(new WebViewReleaseTask(completion), 500L);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}

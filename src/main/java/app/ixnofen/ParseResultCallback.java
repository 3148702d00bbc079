package app.ixnofen;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers one parse outcome. Kind 0 sends text as success, and any other kind sends a PARSE_ERROR
 * with text as the message.
 */
public final class ParseResultCallback implements h3.l_2 {
    public final int kind;
    public final M2.l_2 callback;
    public final AtomicBoolean done;
    public final Handler handler;
    public final i3.n_2 completion;

    public ParseResultCallback(M2.l_2 result, AtomicBoolean atomicBoolean, Handler handler, i3.n_2 completion, int kind) {
        this.kind = kind;
        this.callback = result;
        this.done = atomicBoolean;
        this.handler = handler;
        this.completion = completion;
    }

    @Override
    public final Object a(Object value) {
        int kind = this.kind;
        String text = (String) value;
        i3.n_2 completion = this.completion;
        Handler handler = this.handler;
        M2.l_2 callback = this.callback;
        AtomicBoolean done = this.done;
        switch (kind) {
            case 0:
                // done is shared with the timeout task, so only the first caller replies and later
                // ones do nothing. removeCallbacksAndMessages(null) drops every pending message on
                // handler, the timeout included. B0.b_2 with completion runs 500 ms later.
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    callback.success(text);
                    handler.postDelayed(new B0.b_2(3, completion), 500L);
                    break;
                }
                break;
            default:
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    callback.error("PARSE_ERROR", text, null);
                    handler.postDelayed(new B0.b_2(3, completion), 500L);
                    break;
                }
                break;
        }
        return V2.h_2.a;
    }
}

/*
 * Runs posted DispatchMessages on the thread of the looper this handler was built with. It ignores
 * every other message.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.deviceid.DispatchMessage;

/**
 * The dispatch thread's handler: kind 1 runs each report message (what 256, arg1 101).
 */
public final class DispatchHandler extends Handler {
    public final int kind;

    public DispatchHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other kinds and other what/arg1 pairs fall through with no effect. The cast assumes obj
        // holds a DispatchMessage.
        if (kind == 1 && msg.what == 256 && msg.arg1 == 101) {
            ((DispatchMessage) msg.obj).run();
        }
    }
}

/*
 * One runnable type whose kind selects how target is read; any kind other than 3 casts target
 * straight to MethodChannel.Result.
 */
package callbacks;

import app.ixnofen.PendingWrite;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posted to the UI thread to answer a call with value as its success. The target is the call's
 * result, or for kind 3 the PendingWrite whose result is answered.
 */
public final class SuccessReplyRunnable implements Runnable {

    public final Object target;
    public final int kind;
    public final Object value;

    public SuccessReplyRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        MethodChannel.Result result = kind == 3 ? ((PendingWrite) target).result : (MethodChannel.Result) target;
        // A Flutter result accepts only one reply, so each posted runnable must answer a result
        // that nothing else has answered.
        result.success(value);
    }
}

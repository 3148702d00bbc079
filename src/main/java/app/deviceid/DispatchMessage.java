/*
 * Bundles a report's context, code, handler and payload so that run can replay them later on
 * another thread.
 */
package app.deviceid;

import android.content.Context;

import dispatch.ReportConfig;

/**
 * A report on its way to the dispatch thread, and the state or config that handles it.
 */
public final class DispatchMessage {
    public final Context context;
    public final int code;
    public final Object handler;
    public final Object payload;

    public DispatchMessage(Context context, int code, Object handler, Object payload) {
        this.context = context;
        this.code = code;
        this.handler = handler;
        this.payload = payload;
    }

    /**
     * The handler must be a ForegroundState or a ReportConfig; any other type fails the cast in
     * the else branch.
     */
    public void run() {
        if (handler instanceof ForegroundState) {
            ((ForegroundState) handler).handle(context, code, payload);
        } else {
            ((ReportConfig) handler).handle(context, code, payload);
        }
    }
}

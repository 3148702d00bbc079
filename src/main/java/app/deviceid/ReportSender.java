/*
 * Static entry point that wraps a report and its ForegroundState handler in a DispatchMessage and
 * posts it through DispatchUtils.
 */
package app.deviceid;

import android.content.Context;

public final class ReportSender {
    private ReportSender() {
    }

    /** Hands the report to the dispatch thread, where state handles it by its code. */
    public static void send(Context context, int code, ForegroundState state, Object payload) {
        DispatchUtils.postToDispatch(context, new DispatchMessage(context, code, state, payload));
    }
}

/*
 * A static entry point that wraps a report in a DispatchMessage and posts it. The caller's thread
 * only enqueues the report and does none of the handling itself.
 */
package dispatch;

import android.content.Context;

import app.deviceid.DispatchMessage;
import app.deviceid.DispatchUtils;

public final class AnalyticsSender {
    private AnalyticsSender() {
    }

    /** Hands the report to the dispatch thread, where config handles it by its code. */
    public static void send(Context context, int code, ReportConfig config, Object payload) {
        DispatchUtils.postToDispatch(context, new DispatchMessage(context, code, config, payload));
    }
}

/*
 * String callback that forwards the received data as a type 107 report with the application
 * context. Kind 0 goes through ReportSender with the shared state; any other kind goes through
 * AnalyticsSender with ReportConfig's config. The prefix argument is not used.
 */
package app.deviceid;

import android.content.Context;

import app.AppContextHolder;
import dispatch.AnalyticsSender;
import dispatch.ReportConfig;
import prefs.StringCallback;

public final class ReportListener implements StringCallback {
    public final int kind;

    public ReportListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onResult(String prefix, String data) {
        switch (kind) {
            case 0:
                ReportSender.send((Context) AppContextHolder.instance.appContext, 107, SharedState.state, data);
                break;
            default:
                AnalyticsSender.send((Context) AppContextHolder.instance.appContext, 107, ReportConfig.config, data);
                break;
        }
    }
}

/*
 * Names a report source and records each report it handles in the AnalyticsStore under that name.
 * Stored entries then carry the name as their source.
 */
package dispatch;

import android.content.Context;

import app.deviceid.AnalyticsStore;

/**
 * The config that AnalyticsSender's reports are handled by: each is stored for upload.
 */
public final class ReportConfig {
    /**
     * The shared default, so its entries' source reads analytics.
     */
    public static final ReportConfig config = new ReportConfig("analytics");

    public final String name;

    public ReportConfig(String name) {
        this.name = name;
    }

    public void handle(Context context, int code, Object payload) {
        AnalyticsStore.getInstance(context).record(code, name, payload);
    }
}

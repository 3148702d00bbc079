/*
 * Receives the result of an AccountManager request, logs whether it succeeded, and reports the
 * outcome. The report is a ConfigReport with the stored key and code and a status of 0 on success
 * or 1 on failure. It goes to ReportSender as type 305 along with the shared ForegroundState.
 */
package app.deviceid;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import app.AppContextHolder;
import logging.MobclickLogger;

public final class ConfigCallback implements AccountManagerCallback {
    public final String key;
    public final int code;

    public ConfigCallback(ForegroundState state, String key, int code) {
        this.key = key;
        this.code = code;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        // Stays 1 if getResult throws, for example when the request is cancelled or the operation
        // fails.
        int status = 1;  // failure unless the result arrives
        try {
            Bundle result = (Bundle) future.getResult();
            status = 0;  // success
            MobclickLogger.log("MobclickRT", "--->>> [ncc]: umc_cfg p s!");
        } catch (Throwable t) {
            MobclickLogger.log("MobclickRT", "--->>> [ncc]: umc_cfg p f!");
        }
        Context ctx = (Context) AppContextHolder.instance.appContext;
        ForegroundState state = SharedState.state;
        ConfigReport report = new ConfigReport();
        report.key = key;
        report.code = code;
        report.status = status;
        ReportSender.send(ctx, 305, state, report);
    }
}

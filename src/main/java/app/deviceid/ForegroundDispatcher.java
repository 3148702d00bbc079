/*
 * Reacts to the app coming to the foreground by setting the shared foreground flag. In work mode 1
 * it sends the stored callback to ReportSender as type 203, at most once until processing is
 * cleared. Work mode -1 is promoted to 1 on the first foreground event without sending anything.
 * ForegroundState.lock guards the callback and processingLock guards the processing flag, taken in
 * that order when both are held.
 */
package app.deviceid;

import android.content.Context;

import app.AppContextHolder;
import logging.MobclickLogger;

public final class ForegroundDispatcher {
    public final ForegroundState owner;

    public ForegroundDispatcher(ForegroundState state) {
        this.owner = state;
    }

    public final void handleForeground() {
        ForegroundState.foreground = true;
        MobclickLogger.log("MobclickRT", "[ncc]: App switched to foreground");
        if (ForegroundState.workMode == 1) {
            Context ctx = (Context) AppContextHolder.instance.appContext;
            // Without an application context nothing can be sent, so processing is reset to let a
            // later event try again.
            if (ctx == null) {
                synchronized (ForegroundState.processingLock) {
                    ForegroundState.processing = false;
                }
                return;
            }
            synchronized (ForegroundState.lock) {
                if (ForegroundState.callback != null) {
                    synchronized (ForegroundState.processingLock) {
                        // A foreground event that arrives while a send is in flight is dropped,
                        // not queued.
                        if (ForegroundState.processing) {
                            MobclickLogger.log("MobclickRT",
                                    "[ncc]: Foreground processing is already in progress, ignore new foreground event");
                            return;
                        }
                        ForegroundState.processing = true;
                    }
                    ReportSender.send(ctx, 203, SharedState.state, ForegroundState.callback);
                } else {
                    synchronized (ForegroundState.processingLock) {
                        ForegroundState.processing = false;
                    }
                }
            }
        } else if (ForegroundState.workMode == -1) {
            ForegroundState.workMode = 1;
            MobclickLogger.log("MobclickRT", "[ncc]: Work mode set to foreground dispatch");
        }
    }
}

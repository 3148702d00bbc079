/*
 * Runnable that answers a Flutter result with one error whose code is chosen by kind:
 * media_store_scan, publish_audio, music_api, or delete_audio for any other value. Kind 1 and the
 * default branch pass the exception's simple class name as details; the others pass null.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReporter implements Runnable {

    public final int kind;
    public final MethodChannel.Result result;
    public final Throwable error;

    public ErrorReporter(MethodChannel.Result flutterResult, Throwable error, int kind) {
        this.kind = kind;
        this.result = flutterResult;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                result.error("media_store_scan", error.getMessage(), null);
                return;
            }
            case 1: {
                result.error("publish_audio", error.getMessage(),
                        error.getClass().getSimpleName());
                return;
            }
            case 2: {
                String message = error.getMessage();
                // A null message becomes request failed, so the music_api error always has text.
                result.error("music_api", message != null ? message : "request failed", null);
                return;
            }
            default: {
                result.error("delete_audio", error.getMessage(),
                        error.getClass().getSimpleName());
                return;
            }
        }
    }
}

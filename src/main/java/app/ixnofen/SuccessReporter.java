/*
 * Runnable that answers a Flutter result with a fixed success value chosen by kind: null for kinds
 * 0 to 2, and an empty HashMap for 3, 4 and any other value. Nothing from the finished work is
 * passed on, so MethodCallTask's delete reply through kind 0 carries no row count.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class SuccessReporter implements Runnable {

    public final int kind;
    public final MethodChannel.Result result;

    public SuccessReporter(MethodChannel.Result flutterResult, int kind) {
        this.kind = kind;
        this.result = flutterResult;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                result.success(null);
                return;
            }
            case 1: {
                result.success(null);
                return;
            }
            case 2: {
                result.success(null);
                return;
            }
            case 3: {
                result.success(new HashMap<>());
                return;
            }
            case 4: {
                result.success(new HashMap<>());
                return;
            }
            default: {
                result.success(new HashMap<>());
                return;
            }
        }
    }
}

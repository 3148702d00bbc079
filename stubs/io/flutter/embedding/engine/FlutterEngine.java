// Stand-in for Flutter's engine (not served): holds the Dart executor, the channels' messenger.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Flutter's engine needs a Context to be built, but this stub needs none.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Holds the Dart side's entry point: its DartExecutor and that executor's messenger. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

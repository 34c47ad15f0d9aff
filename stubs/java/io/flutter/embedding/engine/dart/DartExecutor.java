// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** Gives the messenger that joins the platform channels to the (played) Dart side. */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}

// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * A FragmentActivity that, in onCreate, makes its FlutterEngine and hands it to
 * {@link #configureFlutterEngine}. No Dart code runs: the host's part (a test) sends method calls
 * through {@code getFlutterEngine().getDartExecutor().getBinaryMessenger()}.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** Hook for subclasses to register their channels; the base does nothing. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate, or null before it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

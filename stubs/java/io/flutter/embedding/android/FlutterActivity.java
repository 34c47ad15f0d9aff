// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;

/** A plain Activity; the app also makes one with new and never attaches it. */
public class FlutterActivity extends Activity {
    /** This activity as a Context (usable as a reference even when no host attached it). */
    public Context getContext() {
        return this;
    }
}

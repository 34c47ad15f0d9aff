// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter;

/** Logging, forwarded to android.util.Log. */
public final class Log {
    private Log() {
    }

    public static void wtf(String tag, String message) {
        android.util.Log.wtf(tag, message);
    }
}

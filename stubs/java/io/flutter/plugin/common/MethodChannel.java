// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.plugin.common;

/** A named channel on a messenger; the app sets the handler for calls coming from the Dart side. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or, with null, removes) the handler of this channel's incoming calls. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call; exactly one of these is to be called, once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}

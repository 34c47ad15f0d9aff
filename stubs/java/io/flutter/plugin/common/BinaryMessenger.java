// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the named channels to the Dart side. Where the engine passes encoded messages, this
 * stand-in passes Java objects as they are (no codec): the host's part sends a call with
 * {@link #invokeMethod} and reads the answer from the Result it gives.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Plays the Dart side: sends method with arguments (a Map of argument name to value, or null)
     * to the handler of channel, at once on the calling thread (call it from the main thread, as
     * the engine would). The handler answers through result, now or later. As the engine does: a
     * channel with no handler answers notImplemented(); a RuntimeException thrown by the handler
     * answers error("error", its message, null); a second answer to one call throws
     * IllegalStateException("Reply already submitted"); an exception thrown after the
     * answer is rethrown.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        OnceResult reply = new OnceResult(result);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            if (reply.done) throw e; // thrown after the answer, e.g. by the caller's own Result
            reply.error("error", e.getMessage(), null);
        }
    }

    private static final class OnceResult implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        OnceResult(MethodChannel.Result target) {
            this.target = target;
        }

        private void once() {
            if (done) throw new IllegalStateException("Reply already submitted");
            done = true;
        }

        @Override
        public void success(Object result) {
            once();
            target.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            once();
            target.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            once();
            target.notImplemented();
        }
    }
}

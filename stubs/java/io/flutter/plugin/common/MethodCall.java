// Stand-in for the Flutter engine's Android embedding: Flutter is the host program here and is
// not rebuilt, so this small replacement plays its part with only the members the app calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: a method name and its arguments (a Map, or null). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key, or null when there are no arguments or no such key. Throws
     * ClassCastException when the arguments are not a Map.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}

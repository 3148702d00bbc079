// Stand-in for Flutter's engine (not served): the messenger between the Dart side and this app.
// No binary codec: a method call crosses as it is, and its reply comes back through a Result.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the handler of a named channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call on a named channel, as the Dart side would, and hands its reply to reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}

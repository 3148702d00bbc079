/*
 * Singleton holding one untyped listener list, which stays null until some caller assigns it.
 */
package app.deviceid;

import java.util.ArrayList;

/**
 * The process's list of activity listeners (ActivityListenerRegistry adds the SessionTimer).
 */
public final class ListenerHub {
    private static final ListenerHub instance = new ListenerHub();

    public ArrayList listeners;

    public static ListenerHub getInstance() {
        return instance;
    }
}

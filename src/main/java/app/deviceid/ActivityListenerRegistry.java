/*
 * Creates one SessionTimer when the class loads and adds it to the ListenerHub singleton's
 * listener list, creating that list if it is still null. The timer is then exposed as listener.
 */
package app.deviceid;

import java.util.ArrayList;

public abstract class ActivityListenerRegistry {

    public static final SessionTimer listener;

    static {
        SessionTimer timer = new SessionTimer();
        ListenerHub hub = ListenerHub.getInstance();
        ArrayList listeners = (ArrayList) hub.listeners;
        if (listeners == null) {
            listeners = new ArrayList();
            hub.listeners = listeners;
        }
        if (!listeners.contains(timer)) {
            listeners.add(timer);
        }
        listener = timer;
    }
}

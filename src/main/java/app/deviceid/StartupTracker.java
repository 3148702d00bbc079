/*
 * Registers a fixed list of numeric key strings with KeyRegistry once, the first time the class is
 * initialized, and exposes a default value of 0. The list has 62 calls over 17 distinct strings,
 * grouped and in ascending order, and most strings are registered more than once; whether the
 * repeats change anything depends on KeyRegistry.
 */
package app.deviceid;

import util.KeyRegistry;

public abstract class StartupTracker {
    /**
     * The value is assigned in the static block rather than being a compile-time constant, so
     * reading it triggers class initialization and therefore the registrations.
     */
    public final static int defaultValue;

    static {
        defaultValue = 0;
        // Thirteen registrations of the first key form the largest group; the next largest is
        // eleven of "67310" further down.
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66946");
        KeyRegistry.register("66948");
        KeyRegistry.register("66948");
        KeyRegistry.register("66948");
        KeyRegistry.register("66948");
        KeyRegistry.register("66948");
        KeyRegistry.register("66948");
        KeyRegistry.register("66951");
        KeyRegistry.register("66951");
        KeyRegistry.register("66951");
        KeyRegistry.register("66971");
        KeyRegistry.register("66971");
        KeyRegistry.register("66971");
        KeyRegistry.register("66975");
        KeyRegistry.register("66975");
        KeyRegistry.register("66975");
        KeyRegistry.register("66975");
        KeyRegistry.register("66975");
        KeyRegistry.register("66976");
        KeyRegistry.register("66976");
        KeyRegistry.register("66976");
        KeyRegistry.register("66976");
        KeyRegistry.register("66976");
        KeyRegistry.register("66978");
        KeyRegistry.register("66978");
        // This group of eleven identical calls starts the second numeric range, which continues
        // upward to "67322".
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67310");
        KeyRegistry.register("67311");
        KeyRegistry.register("67311");
        KeyRegistry.register("67312");
        KeyRegistry.register("67312");
        KeyRegistry.register("67313");
        KeyRegistry.register("67316");
        KeyRegistry.register("67318");
        KeyRegistry.register("67318");
        KeyRegistry.register("67319");
        KeyRegistry.register("67319");
        KeyRegistry.register("67320");
        KeyRegistry.register("67320");
        KeyRegistry.register("67321");
        KeyRegistry.register("67322");
    }
}

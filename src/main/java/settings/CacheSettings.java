/*
 * cacheDomain is one static value shared by all instances. Capacity is fixed per instance at
 * construction.
 */
package settings;

/**
 * The cache's capacity, and the domain its entries are fetched from (shared by all settings).
 */
public final class CacheSettings {
    public static String cacheDomain = "";

    public final int capacity;

    public CacheSettings(int capacity) {
        this.capacity = capacity;
    }
}

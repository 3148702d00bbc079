/*
 * A single-method interface, so a lambda can implement it.
 */
package prefs;

/**
 * Receives a string result under a prefix.
 */
public interface StringCallback {
    void onResult(String prefix, String data);
}

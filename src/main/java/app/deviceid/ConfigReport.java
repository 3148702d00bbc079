/*
 * Plain data holder for a config request's key, code and outcome status.
 */
package app.deviceid;

public final class ConfigReport {
    public String key;
    public int code;
    public int status;
}

/*
 * Resolves four configuration values through ConfigValues once, when the class first loads, and
 * exposes them as constants.
 */
package app.deviceid;

public abstract class ConfigKeys {

    static {
        // The block can come before the declarations because it only assigns them; reading them
        // here would be an illegal forward reference.
        configKeyA = ConfigValues.get("zc");
        configKeyB = ConfigValues.get("zf");
        configKeyC = ConfigValues.get("pr");
        configKeyD = ConfigValues.get("pi_sw");
    }

    public static final String configKeyA;
    public static final String configKeyB;
    public static final String configKeyC;
    public static final String configKeyD;

}

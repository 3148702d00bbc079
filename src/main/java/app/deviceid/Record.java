package app.deviceid;

/**
 * The struct of RomDetector's scheme type 0.
 */
public final class Record implements Struct {}

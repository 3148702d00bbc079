package app.identity;

import app.deviceid.Struct;

/**
 * A struct that RomDetector's scheme types name; its fields are not used here.
 */
public final class Timestamped implements Struct {}

/*
 * A single shared holder of an app context, which SdkCore fills when it is still null.
 */
package app;

/**
 * The application context that the SDK's report senders use.
 */
public final class AppContextHolder {
    public static final AppContextHolder instance = new AppContextHolder();

    public Object appContext;
}

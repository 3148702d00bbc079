/*
 * Reports whether the device's active network is connected, and answers false rather than failing.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the active network is connected; false when it can't be told. */
    public static boolean isConnected(Context context) {
        // Catching Throwable turns a null context, a missing service or a denied permission into
        // false instead of an exception.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // A null active network means there is no connection.
            return network != null && network.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}

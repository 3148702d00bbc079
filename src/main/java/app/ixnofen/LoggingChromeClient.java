/*
 * Writes each WebView console message to the debug log, and returning true tells the WebView the
 * message was handled.
 */
package app.ixnofen;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class LoggingChromeClient extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("IxnofenParse", "[WebView] " + (consoleMessage != null ? consoleMessage.message() : null));
        return true;
    }
}

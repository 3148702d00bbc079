/*
 * Clears the shared reference before destroying the view, so later readers of the ref find null; a
 * ref holding anything other than a WebView is only cleared.
 */
package app.ixnofen;

import android.webkit.WebView;

import kotlin.jvm.internal.Ref;

/**
 * Posted 500 ms after a parse has answered: destroys the parse's WebView and forgets it.
 */
public final class WebViewReleaseTask implements Runnable {
    public final Ref.ObjectRef webViewRef;

    public WebViewReleaseTask(Ref.ObjectRef webViewRef) {
        this.webViewRef = webViewRef;
    }

    @Override
    public final void run() {
        Object view = webViewRef.element;
        webViewRef.element = null;
        if (view instanceof WebView) {
            ((WebView) view).destroy();
        }
    }
}

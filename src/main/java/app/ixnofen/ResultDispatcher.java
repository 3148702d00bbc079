/*
 * Runnable that hands url to one of the owner's listeners: kind 0 calls errorListener, other kinds
 * call pageLoadListener, and a null listener is skipped. Those listeners are ParseResultCallback
 * instances, so a delivery produces a reply only if it wins their shared flag.
 */
package app.ixnofen;

public final class ResultDispatcher implements Runnable {
    public final int kind;
    public final JsBridgeWebView owner;
    public final String url;

    public ResultDispatcher(JsBridgeWebView jsBridgeWebView, String url, int kind) {
        this.kind = kind;
        this.owner = jsBridgeWebView;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ParseResultCallback errorListener = owner.errorListener;
                if (errorListener != null) {
                    errorListener.invoke(url);
                    break;
                }
                break;
            default:
                ParseResultCallback pageLoadListener = owner.pageLoadListener;
                if (pageLoadListener != null) {
                    pageLoadListener.invoke(url);
                    break;
                }
                break;
        }
    }
}

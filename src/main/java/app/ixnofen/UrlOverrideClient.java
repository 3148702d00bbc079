/*
 * Kind 1 loads each requested URL in the same view itself and returns false; any other kind leaves
 * navigation to WebViewClient's default handling.
 */
package app.ixnofen;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    public final int kind;

    public UrlOverrideClient(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 1:
                view.loadUrl(request.getUrl().toString());
                return false;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }
}

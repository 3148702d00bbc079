/*
 * Adapts a per-view focus listener to the tree-wide focus callback, calling it with the wrapped
 * view and that view's current focus state whenever focus moves anywhere in the tree.
 */
package view.focus;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformViewWrapper;

public final class FocusListenerWrapper implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final View.OnFocusChangeListener focusListener;
    // 0 for a FocusHostView, 1 for a platform view
    public final int mode;
    public final FrameLayout view;

    /**
     * Takes the listener first; the platform-view constructor takes the view first.
     */
    public FocusListenerWrapper(View.OnFocusChangeListener focusListener, FocusHostView view) {
        this.mode = 0;
        this.focusListener = focusListener;
        this.view = view;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Fires even when neither oldFocus nor newFocus is the wrapped view; the listener gets
        // hasFocus() at this moment, not the moved views.
        switch (this.mode) {
            case 0:
                FocusHostView focusHostView = (FocusHostView) this.view;
                this.focusListener.onFocusChange(focusHostView, focusHostView.hasFocus());
                return;
            default:
                PlatformViewWrapper platformView = (PlatformViewWrapper) this.view;
                this.focusListener.onFocusChange(platformView, platformView.hasFocus());
                return;
        }
    }

    public FocusListenerWrapper(PlatformViewWrapper view, View.OnFocusChangeListener focusListener) {
        this.mode = 1;
        this.view = view;
        this.focusListener = focusListener;
    }
}

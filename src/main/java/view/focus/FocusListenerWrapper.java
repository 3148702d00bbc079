package view.focus;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import A3.a_2;
import d2.d_2;

import io.flutter.plugin.platform.k;

public final class FocusListenerWrapper implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final View.OnFocusChangeListener focusListener;
    // 0 for a FocusHostView, 1 for a platform view
    public final int mode;
    public final FrameLayout view;

    public FocusListenerWrapper(View.OnFocusChangeListener focusListener, FocusHostView view) {
        this.mode = 0;
        this.focusListener = focusListener;
        this.view = view;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (this.mode) {
            case 0:
                FocusHostView focusHostView = (FocusHostView) this.view;
                this.focusListener.onFocusChange(focusHostView, d_2.y(focusHostView, new a_2(9)));
                return;
            default:
                k platformView = (k) this.view;
                this.focusListener.onFocusChange(platformView, d_2.y(platformView, new a_2(9)));
                return;
        }
    }

    public FocusListenerWrapper(k view, View.OnFocusChangeListener focusListener) {
        this.mode = 1;
        this.view = view;
        this.focusListener = focusListener;
    }
}

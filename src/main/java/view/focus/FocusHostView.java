/*
 * Adds no behavior to FrameLayout; only its type sets it apart.
 */
package view.focus;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame whose focus FocusListenerWrapper mode 0 reports.
 */
public final class FocusHostView extends FrameLayout {
    public FocusHostView(Context context) {
        super(context);
    }
}

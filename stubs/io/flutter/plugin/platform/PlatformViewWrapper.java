// Stand-in for Flutter's engine (not served): the frame that holds a platform view.
package io.flutter.plugin.platform;

import android.content.Context;
import android.widget.FrameLayout;

public class PlatformViewWrapper extends FrameLayout {
    public PlatformViewWrapper(Context context) {
        super(context);
    }
}

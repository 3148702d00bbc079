// Stand-in for androidx.emoji2 (not served): finds the system's emoji font provider, if any.
package androidx.emoji2.text;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

public final class DefaultEmojiCompatConfig {
    private DefaultEmojiCompatConfig() {
    }

    /** A config for the first system app that serves emoji fonts, or null when none does. */
    public static FontRequestEmojiCompatConfig create(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            if (info.providerInfo != null && info.providerInfo.applicationInfo != null
                    && (info.providerInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // androidx.emoji2 builds this config from a FontRequest naming the provider's
                // authority, package and certificates; this stub passes none of them.
                return new FontRequestEmojiCompatConfig();
            }
        }
        return null;
    }
}

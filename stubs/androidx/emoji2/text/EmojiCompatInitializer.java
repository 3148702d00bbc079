// Stand-in for androidx.emoji2 (not served): the background loader's context.
package androidx.emoji2.text;

import android.content.Context;

public class EmojiCompatInitializer {
    public static class BackgroundDefaultLoader {
        public final Context mContext;

        public BackgroundDefaultLoader(Context context) {
            this.mContext = context.getApplicationContext();
        }
    }
}

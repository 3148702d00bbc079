// Stand-in for androidx.emoji2 (not served): the background loader's context, and the callback
// that forwards a load's outcome and then shuts the loader's executor down.
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

public class EmojiCompatInitializer {
    public static class BackgroundDefaultLoader {
        public final Context mContext;

        public BackgroundDefaultLoader(Context context) {
            this.mContext = context.getApplicationContext();
        }
    }

    public static final class ShutdownCallback extends EmojiCompat.MetadataRepoLoaderCallback {
        private final EmojiCompat.MetadataRepoLoaderCallback loaderCallback;
        private final ThreadPoolExecutor executor;

        public ShutdownCallback(EmojiCompat.MetadataRepoLoaderCallback loaderCallback, ThreadPoolExecutor executor) {
            this.loaderCallback = loaderCallback;
            this.executor = executor;
        }

        @Override
        public void onLoaded(MetadataRepo metadataRepo) {
            try {
                loaderCallback.onLoaded(metadataRepo);
            } finally {
                executor.shutdown();
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            try {
                loaderCallback.onFailed(throwable);
            } finally {
                executor.shutdown();
            }
        }
    }
}

// Stand-in for androidx.emoji2's font loading (not served, and no font provider here): the config
// that DefaultEmojiCompatConfig gives for a system emoji font provider. Its loader answers loaded,
// on the loader's executor, without querying the provider; with no such provider the config is
// null and the load fails.
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public FontRequestEmojiCompatConfig() {
        super(new FontRequestMetadataLoader());
    }

    public static class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader {
        public final Object mLock = new Object();
        public Executor mExecutor;

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            Executor executor;
            synchronized (mLock) {
                executor = mExecutor;
            }
            // A null mExecutor throws here, where androidx.emoji2's loader makes its own
            // background executor instead.
            executor.execute(() -> loaderCallback.onLoaded(new MetadataRepo()));
        }
    }
}

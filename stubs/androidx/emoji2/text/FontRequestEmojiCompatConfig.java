// Stand-in for androidx.emoji2 (not served): a config whose loader fetches the emoji font from a
// font provider on the loader's executor. No font is parsed: the repo names the provider.
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public FontRequestEmojiCompatConfig(String providerAuthority) {
        super(new FontRequestMetadataLoader(providerAuthority));
    }

    public static class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader {
        public final Object mLock = new Object();
        public Executor mExecutor;
        private final String providerAuthority;

        FontRequestMetadataLoader(String providerAuthority) {
            this.providerAuthority = providerAuthority;
        }

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            Executor executor;
            synchronized (mLock) {
                executor = mExecutor;
            }
            executor.execute(() -> loaderCallback.onLoaded(new MetadataRepo(providerAuthority)));
        }
    }
}

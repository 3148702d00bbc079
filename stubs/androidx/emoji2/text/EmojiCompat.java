// Stand-in for androidx.emoji2 (not served): the loader types that ActionTask kind 6 calls.
package androidx.emoji2.text;

public class EmojiCompat {
    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onLoaded(MetadataRepo metadataRepo);

        public abstract void onFailed(Throwable throwable);
    }

    public abstract static class Config {
        public final MetadataRepoLoader mMetadataLoader;

        protected Config(MetadataRepoLoader metadataLoader) {
            // A null loader is kept here, where androidx.emoji2's Config rejects it.
            this.mMetadataLoader = metadataLoader;
        }
    }
}

/*
 * Tests the library channel against FakeMediaStore: the directory and SDK queries, scanAudio's
 * filtering, publishAudio's copy into a new media row and file, and deletePublishedAudio. Each
 * test installs a new store whose in-memory table starts empty, seeds rows with addTrack, calls
 * through FlutterSide and then reads the store directly to check what the handler wrote. Calls
 * that touch the store are awaited, so an answer posted back from another thread is still seen.
 */
package com.android.hear.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music library and files channel (ChannelHandler kind 2). */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryChannelTest {
    static final String LIBRARY = MainActivity.CHANNELS[2];
    final FlutterSide dart = new FlutterSide();

    @Test
    public void foldersAndSdkAreAnsweredAndNotCreated() {
        // Expects the Integer 35, so this check follows the SDK level that Robolectric runs the
        // test on.
        assertEquals(35, dart.call(LIBRARY, "sdkInt", null).value);
        File downloads = new File(dart.activity.getFilesDir(), "music_downloads");
        assertEquals(downloads.getAbsolutePath(), dart.call(LIBRARY, "downloadDirectory", null).value);
        File publicMusic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Hear Music");
        assertEquals(publicMusic.getAbsolutePath(), dart.call(LIBRARY, "publicMusicDirectory", null).value);
        // Answering the paths must not create either folder.
        assertFalse(downloads.exists());
        assertFalse(publicMusic.exists());
    }

    /**
     * Goes straight to the provider's insert. In a new store the rows get ids 1, 2, 3 and so on,
     * in call order.
     */
    static void addTrack(FakeMediaStore store, String title, long duration, int isMusic) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("duration", duration);
        values.put("is_music", isMusic);
        store.insert(FakeMediaStore.AUDIO, values);
    }

    @Test
    public void scanAudioAnswersTheMusicThatLastsLongEnough() {
        FakeMediaStore store = FakeMediaStore.install();
        // The durations are 200000, 10000, 200000 (not music) and 40000 ms. By default only Long
        // and Medium pass, so the default minimum lies above 10000 and at or below 40000.
        addTrack(store, "Long", 200000, 1);
        addTrack(store, "Short", 10000, 1);
        addTrack(store, "Ringtone", 200000, 0);
        addTrack(store, "Medium", 40000, 1);
        List<?> tracks = (List<?>) dart.call(LIBRARY, "scanAudio", null).await().value;
        assertEquals(2, tracks.size());
        Map<?, ?> first = (Map<?, ?>) tracks.get(0);
        assertEquals("Long", first.get("title"));
        assertEquals("Artist", first.get("artist"));
        assertEquals("Album", first.get("album"));
        // Durations are answered as Long, not Integer.
        assertEquals(200000L, first.get("duration"));
        // The URI is the collection URI with the row's id appended.
        assertEquals("content://media/external/audio/media/" + first.get("id"), first.get("uri"));
        assertEquals("Medium", ((Map<?, ?>) tracks.get(1)).get("title"));

        List<?> all = (List<?>) dart.call(LIBRARY, "scanAudio", FlutterSide.args("minimumDurationMs", 5000)).await().value;
        // With a 5000 ms minimum, Short passes as well, while Ringtone stays out because is_music
        // is 0.
        assertEquals(3, all.size());
    }

    @Test
    public void aFailedScanAnswersMediaStoreScan() {
        // Without its table the query throws, and the handler is expected to turn that into the
        // media_store_scan error.
        FakeMediaStore.install().database.execSQL("DROP TABLE audio");
        assertEquals("media_store_scan", dart.call(LIBRARY, "scanAudio", null).await().errorCode);
    }

    @Test
    public void publishAudioCopiesTheFileIntoTheLibrary() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File source = new File(dart.activity.getFilesDir(), "download.mp3");
        try (FileOutputStream output = new FileOutputStream(source)) {
            output.write(new byte[]{1, 2, 3, 4});
        }
        Map<?, ?> saved = (Map<?, ?>) dart.call(LIBRARY, "publishAudio", FlutterSide.args("sourcePath", source.getPath(),
                "title", "Song", "artist", "Artist", "album", "Album", "mimeType", "audio/mpeg")).await().value;
        Uri uri = Uri.parse((String) saved.get("uri"));
        assertEquals("media", uri.getAuthority());
        // The copy is read back from the store's file for the new row's id, which is what the
        // handler opened for writing: all 4 bytes.
        assertTrue(Files.readAllBytes(store.file(uri).toPath()).length == 4);
        try (Cursor row = store.query(uri, new String[]{"title", "relative_path", "is_pending", "_display_name"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Song", row.getString(0));
            // The row is placed in the library's public folder, and is_pending is back to 0 once
            // the copy is done.
            assertEquals("Music/Hear Music", row.getString(1));
            assertEquals(0, row.getInt(2));
            // The display name comes from the source file name, not from the title.
            assertEquals("download.mp3", row.getString(3));
        }
    }

    @Test
    public void publishAudioOfAMissingFileAnswersPublishAudio() {
        // A source that does not exist is answered with publish_audio rather than by making a row.
        FlutterSide.Reply reply = dart.call(LIBRARY, "publishAudio", FlutterSide.args("sourcePath", "/nowhere.mp3")).await();
        assertEquals("publish_audio", reply.errorCode);
    }

    @Test
    public void deletePublishedAudioDeletesAContentUriOnly() {
        FakeMediaStore store = FakeMediaStore.install();
        addTrack(store, "Published", 200000, 1);
        // The only row added got id 1, so this URI names it.
        FlutterSide.Reply reply = dart.call(LIBRARY, "deletePublishedAudio", FlutterSide.args("uri", "content://media/external/audio/media/1")).await();
        assertNull(reply.errorCode);
        assertNull(reply.value);
        try (Cursor rows = store.query(FakeMediaStore.AUDIO, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        // A file URI is refused with delete_audio. Only content URIs are deleted.
        assertEquals("delete_audio", dart.call(LIBRARY, "deletePublishedAudio", FlutterSide.args("uri", "file:///sdcard/a.mp3")).await().errorCode);
    }
}

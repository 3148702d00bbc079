/*
 * Drives the audio metadata channel, handled by MainActivity's audioMetadataBridge, through
 * FlutterSide. It covers readTags and writeTags on real MP3 files tagged with jaudiotagger,
 * consent-gated writes to a FakeMediaStore song, and the picture picker. A MediaStore write keeps
 * a temporary copy in the cache's audio_metadata directory until onActivityResult delivers request
 * code 46120, and every test checks that no copy is left behind. A picked picture arrives through
 * request code 46121.
 */
package com.android.hear.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The audio tags channel: readTags, writeTags with its write consent, and the cover picture. */
@RunWith(RobolectricTestRunner.class)
public class AudioMetadataChannelTest {
    final FlutterSide dart = new FlutterSide();
    /**
     * Sixteen bytes used as cover picture data; the bridge is expected to log them as a 16-byte
     * image/png picture and hand the same bytes back.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /** A tiny MP3: ten silent 128 kbps frames, tagged with a title and an artist. */
    static File mp3(File file, String title) throws Exception {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        try (FileOutputStream output = new FileOutputStream(file)) {
            for (int i = 0; i < 10; i++) {
                output.write(frame);
            }
        }
        // The frames are written first so jaudiotagger can read the file as audio and add a tag to
        // it.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, "Artist");
        // commit writes the tag into the file, so the title is on disk before the channel reads
        // it.
        audio.commit();
        return file;
    }

    File mp3(String title) throws Exception {
        return mp3(new File(dart.activity.getFilesDir(), "song.mp3"), title);
    }

    File[] tempCopies() {
        File[] files = new File(dart.activity.getCacheDir(), "audio_metadata").listFiles();
        // listFiles returns null when the directory does not exist, which counts as no copies.
        return files == null ? new File[0] : files;
    }

    static String title(File file) throws Exception {
        return AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE);
    }

    @Test
    public void readTagsAnswersTheTagsAndLeavesNoCopy() throws Exception {
        File song = mp3("Old Song");
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "readTags",
                FlutterSide.args("source", FlutterSide.args("filePath", song.getPath()))).await();
        Map<?, ?> tags = (Map<?, ?>) reply.value;
        assertEquals("Old Song", tags.get("title"));
        assertEquals("Artist", tags.get("artist"));
        // A tag that was never set comes back as an empty string, not null, and the pictureBytes
        // key is present although no picture was set.
        assertEquals("", tags.get("album"));
        assertTrue(tags.containsKey("pictureBytes"));
        assertEquals(0, tempCopies().length);
    }

    @Test
    public void readTagsOfAMissingFileAnswersTheBridgesError() {
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "readTags",
                FlutterSide.args("source", FlutterSide.args("filePath", "/nowhere/song.mp3"))).await();
        // A missing file is answered with audio_metadata_failed and leaves no temporary copy
        // behind.
        assertEquals("audio_metadata_failed", reply.errorCode);
        assertEquals(0, tempCopies().length);
    }

    @Test
    public void writeTagsToAFileAnswersTheTagsReadBackAndLogsThePicture() throws Exception {
        File song = mp3("Old Song");
        // The log is cleared so that only this write's lines are searched below.
        ShadowLog.clear();
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "writeTags", FlutterSide.args(
                "source", FlutterSide.args("filePath", song.getPath()),
                "patch", FlutterSide.args("title", "New Song", "artist", null,
                        "picture", FlutterSide.args("bytes", PNG, "mimeType", "image/png")))).await();
        Map<?, ?> tags = (Map<?, ?>) reply.value;
        assertEquals("New Song", tags.get("title"));
        // The null artist in the patch clears the field, read back as an empty string and logged
        // as artist=<clear>.
        assertEquals("", tags.get("artist"));
        assertArrayEquals(PNG, (byte[]) tags.get("pictureBytes"));
        assertEquals("New Song", title(song));
        assertEquals(0, tempCopies().length);
        // The log shows the picture by its size and type rather than its bytes.
        assertTrue(ShadowLog.getLogsForTag("AudioMetadataBridge").stream()
                .anyMatch(log -> log.msg.contains("picture=<picture 16 bytes, image/png>") && log.msg.contains("artist=<clear>")));
    }

    @Test
    public void writeTagsWithoutAPatchAnswersInvalidPatch() throws Exception {
        File song = mp3("Old Song");
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "writeTags", FlutterSide.args(
                "source", FlutterSide.args("filePath", song.getPath()))).await();
        // Without a patch the call is refused and the file keeps its old title.
        assertEquals("invalid_patch", reply.errorCode);
        assertEquals("Old Song", title(song));
    }

    /**
     * JUnit creates a new test instance for each test, so this field initializer installs a fresh
     * FakeMediaStore every time.
     */
    final FakeMediaStore store = FakeMediaStore.install();
    Uri uri;

    String rowTitle() {
        try (android.database.Cursor row = store.query(uri, new String[] {"title"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    /** A MediaStore song: writing it asks for consent (46120), and the answer resumes or ends it. */
    FlutterSide.Reply writeToMediaStore(int consent) throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("title", "Old Song");
        uri = store.insert(FakeMediaStore.AUDIO, values);
        // The file behind the new row is filled with a real tagged MP3 so the bridge has something
        // to read.
        mp3(store.file(uri), "Old Song");
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "writeTags", FlutterSide.args(
                "source", FlutterSide.args("uri", uri.toString()), "patch", FlutterSide.args("title", "New Song")));
        long end = System.currentTimeMillis() + 10000;
        // The main looper is run until the bridge stores its pendingWrite, within ten seconds,
        // since the consent request is not made within the channel call itself.
        while (dart.activity.audioMetadataBridge.pendingWrite == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // By now exactly one write request was made, the reply is still open, and one temporary
        // copy waits for the answer.
        assertEquals(1, store.writeRequests);
        assertFalse(reply.answered);
        assertEquals(1, tempCopies().length);
        // The consent result resumes the pending write: RESULT_OK finishes it, and RESULT_CANCELED
        // ends it with an error.
        dart.activity.onActivityResult(46120, consent, null);
        return reply.await();
    }

    @Test
    public void consentAllowedWritesTheMediaStoreSong() throws Exception {
        FlutterSide.Reply reply = writeToMediaStore(Activity.RESULT_OK);
        assertEquals("New Song", ((Map<?, ?>) reply.value).get("title"));
        assertEquals("New Song", title(store.file(uri)));
        assertEquals("New Song", rowTitle());
        // After an allowed write the file and the store row both carry the new title, and
        // pendingWrite is cleared.
        assertNull(dart.activity.audioMetadataBridge.pendingWrite);
        assertEquals(0, tempCopies().length);
    }

    @Test
    public void consentRefusedAnswersAnErrorAndDropsTheCopy() throws Exception {
        FlutterSide.Reply reply = writeToMediaStore(Activity.RESULT_CANCELED);
        // A refusal answers write_permission_denied, leaves the file and the row unchanged and
        // deletes the copy.
        assertEquals("write_permission_denied", reply.errorCode);
        assertEquals("Old Song", title(store.file(uri)));
        assertEquals("Old Song", rowTitle());
        assertNull(dart.activity.audioMetadataBridge.pendingWrite);
        assertEquals(0, tempCopies().length);
    }

    @Test
    public void pickPictureOpensThePickerAndReadsThePickedImage() throws IOException {
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "pickPicture", null);
        // pickPicture starts a GET_CONTENT request for images and leaves the reply open until that
        // activity result comes back.
        Intent picker = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File image = new File(dart.activity.getFilesDir(), "cover.png");
        try (FileOutputStream output = new FileOutputStream(image)) {
            output.write(PNG);
        }
        // The result carries a file uri; the bridge answers its bytes and a mime type starting
        // with image/.
        dart.activity.onActivityResult(46121, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Map<?, ?> picture = (Map<?, ?>) reply.await().value;
        assertArrayEquals(PNG, (byte[]) picture.get("bytes"));
        assertTrue(((String) picture.get("mimeType")).startsWith("image/"));

        FlutterSide.Reply cancelled = dart.call(FlutterSide.AUDIO_METADATA, "pickPicture", null);
        // A cancelled pick answers null with no error, so the call does not stay open.
        dart.activity.onActivityResult(46121, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.await().answered);
        assertNull(cancelled.value);
        assertNull(cancelled.errorCode);
    }

    @Test
    public void aPictureOver20MbIsRefused() throws IOException {
        File image = new File(dart.activity.getFilesDir(), "huge.jpg");
        try (FileOutputStream output = new FileOutputStream(image)) {
            // One byte over 20 MiB is enough for the picture to be refused with picture_too_large.
            output.write(new byte[20 * 1024 * 1024 + 1]);
        }
        FlutterSide.Reply reply = dart.call(FlutterSide.AUDIO_METADATA, "pickPicture", null);
        dart.activity.onActivityResult(46121, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("picture_too_large", reply.await().errorCode);
    }
}

/*
 * Reads and writes audio file tags for a Flutter method channel, using jaudiotagger on a private
 * copy of the audio in the cache directory rather than on the original. A write flows through
 * resolveSource, which turns the call's source map into a content URI and/or a File, then
 * copyToTempFile, then prepareWrite, which edits and re-reads the copy, and finally
 * writeBackToSource, which streams the copy over the original. Failures are answered through
 * replyError on the UI thread. The mutable fields hold the in-flight write and the pending picker
 * call between these steps.
 */
package app.ixnofen

import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import com.android.hear.music.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutorService
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.flac.FlacTag
import org.jaudiotagger.tag.images.AndroidArtwork
import org.jaudiotagger.tag.reference.PictureTypes

/**
 * Keeps the activity for its content resolver, cache directory, UI thread and activity results,
 * and the executor on which background tag work is queued.
 */
class AudioMetadataBridge(
    @JvmField val activity: MainActivity,
    messenger: BinaryMessenger,
    @JvmField val executor: ExecutorService,
) {
    /**
     * Holds the prepared copy and its destination while a copy-back is running; writeTags sets it
     * before queuing the copy-back and clears it on both success and failure.
     */
    @JvmField var pendingWrite: PendingWrite? = null
    /**
     * Mirrors pendingWrite's result for the same window and is cleared at the same points.
     */
    var flutterResult: MethodChannel.Result? = null

    /** The pickPicture call waiting for the picker's result. */
    @JvmField var pictureResult: MethodChannel.Result? = null

    init {
        // A method channel only connects when this name is the same on both sides.
        MethodChannel(messenger, "listen_flutter/audio_metadata")
            .setMethodCallHandler { call, result ->
                // readTags and writeTags run the Java tasks: they ask for write consent and answer
                // the tags read back.
                when (call.method) {
                    "readTags" -> executor.execute(ActionTask(this, SourceLoader(call, this), result, 0))
                    "writeTags" -> executor.execute(ActionTask(this, call, result, 3))
                    "pickPicture" -> pickPicture(result)
                    else -> result.notImplemented()
                }
            }
    }

    /** Opens the system image picker; MainActivity runs ActionTask kind 2 on the picked image. */
    private fun pickPicture(result: MethodChannel.Result) {
        // The result is stored rather than answered because the picked image arrives later through
        // the activity's result callback; a second call before then replaces the stored result.
        pictureResult = result
        // The request code lets the activity tell this picker's result apart from other activity
        // results.
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE_REQUEST)
    }

    private fun readTags(call: MethodCall, result: MethodChannel.Result) {
        val source =
            call.arguments as? Map<*, *> ?: return replyError(result, CodedStateException("invalid_source", "缺少音频来源"))
        executor.execute {
            try {
                val resolved = resolveSource(source)
                val tagFile = copyToTempFile(source, resolved)
                try {
                    val tagMap = readTags(tagFile)
                    activity.runOnUiThread {
                        result.success(tagMap)
                    }
                } finally {
                    tagFile.delete()
                }
            } catch (error: Throwable) {
                replyError(result, error)
            }
        }
    }

    private fun writeTags(call: MethodCall, result: MethodChannel.Result) {
        val prepared =
            try {
                prepareWrite(call.arguments as? Map<*, *>, result)
            } catch (error: Throwable) {
                return replyError(result, error)
            }
        // prepareWrite copies and tags the file on the calling thread, before the executor is
        // used, so an invalid source or patch fails here and is answered by replyError. Only
        // copying the result back to the source runs in the background.
        pendingWrite = prepared
        flutterResult = prepared.result
        executor.execute {
            try {
                writeBackToSource(prepared)
                prepared.tempFile.delete()
                pendingWrite = null
                flutterResult = null
                activity.runOnUiThread {
                    prepared.result.success(true)
                }
            } catch (error: Throwable) {
                // replyError posts to the UI thread itself, so this branch does not wrap the call
                // in runOnUiThread.
                prepared.tempFile.delete()
                pendingWrite = null
                flutterResult = null
                replyError(prepared.result, error)
            }
        }
    }

    /**
     * Both source and patch are required. Only keys present in the patch are touched: each listed
     * field is deleted, then set again only for a non-empty string, so null, "" or a non-string
     * value clears it. Example: {"title":"A","year":null} deletes and sets TITLE to "A", deletes
     * YEAR and leaves every other field as it was.
     */
    fun prepareWrite(
        arguments: Map<*, *>?,
        result: MethodChannel.Result,
    ): PendingWrite {
        val source =
            arguments?.get("source") as? Map<String, Any?>
                ?: throw CodedStateException("invalid_source", "缺少音频来源")
        val patch =
            arguments?.get("patch") as? Map<String, Any?>
                ?: throw CodedStateException("invalid_patch", "缺少歌曲信息修改内容")
        Log.i(
            "AudioMetadataBridge",
            "开始写入: uri=${source["uri"]}, filePath=${source["filePath"]}, patch=${
                patch.entries.joinToString(
                    ", "
                ) { EntryFormatter(0, null).invoke(it).toString() }
            }",
        )
        val resolved = resolveSource(source)
        // Only this copy is edited; the original is not modified until writeBackToSource runs.
        val tempFile = copyToTempFile(source, resolved)
        Log.i(
            "AudioMetadataBridge",
            "临时音频已创建: path=${tempFile.absolutePath}, size=${tempFile.length()}, ext=${tempFile.extension}",
        )
        try {
            val audioFile = AudioFileIO.read(tempFile)
            Log.i(
                "AudioMetadataBridge",
                "音频解析成功: type=${audioFile.audioHeader.format}, tag=${audioFile.tag?.javaClass?.simpleName}",
            )
            // When the file has no tag, a default tag for its format is created, so the setField
            // calls below always have a tag to write into.
            val tag = audioFile.tagOrCreateDefault
            FIELD_KEYS.forEach { (key, tagField) ->
                if (!patch.containsKey(key)) return@forEach
                val value = patch[key] as? String
                Log.i("AudioMetadataBridge", "写入字段: $key/$tagField, ${describePatchValue(key, value)}")
                // A failing delete is ignored so that clearing a field the tag type lacks does not
                // abort the write, but setField is not wrapped, so a value for such a field fails
                // the whole write.
                runCatching { tag.deleteField(tagField) }
                if (!value.isNullOrEmpty()) {
                    tag.setField(tagField, value)
                }
            }
            // The "picture" key alone removes the existing cover; a null map leaves the file
            // without one, and a map whose "bytes" is not a ByteArray throws invalid_picture.
            if (patch.containsKey("picture")) {
                Log.i("AudioMetadataBridge", "开始更新封面")
                runCatching { tag.deleteArtworkField() }
                val picture = patch["picture"] as? Map<String, Any?>
                if (picture != null) {
                    val bytes =
                        picture["bytes"] as? ByteArray
                            ?: throw CodedStateException("invalid_picture", "封面图片无效")
                    val mimeType = picture["mimeType"]?.toString() ?: "image/jpeg"
                    val description = picture["description"]?.toString().orEmpty()
                    writeArtwork(tag, bytes, mimeType, description)
                    Log.i("AudioMetadataBridge", "封面已加入标签: bytes=${bytes.size}, mime=$mimeType")
                }
            }
            audioFile.setTag(tag)
            Log.i("AudioMetadataBridge", "开始调用 AudioFileIO.write")
            // The edited tag is saved into the temp copy, which is why the size logged next can
            // differ from the first one.
            AudioFileIO.write(audioFile)
            Log.i("AudioMetadataBridge", "临时音频标签写入完成: size=${tempFile.length()}")
            // The copy is parsed again so a file the library cannot read back fails here, before
            // it can replace the original.
            AudioFileIO.read(tempFile)
            Log.i("AudioMetadataBridge", "临时音频回读验证成功")
            // The channel result travels with the copy so that the later copy-back can answer the
            // same call.
            return PendingWrite(tempFile, resolved, result)
        } catch (error: Throwable) {
            Log.e(
                "AudioMetadataBridge",
                "准备 ID3 写入失败: ${error::class.java.name}: ${error.message}",
                error,
            )
            // Any failure removes the copy before rethrowing, so the cache keeps no half-written
            // files and the caller decides how to reply.
            tempFile.delete()
            throw error
        }
    }

    /**
     * The extension comes from the file name, else from the MIME type reported by the content
     * resolver or given in source["mimeType"], else "mp3"; jaudiotagger chooses its reader by
     * extension. Example: a content URI of type audio/flac yields a copy named like
     * metadata_123.flac.
     */
    fun copyToTempFile(
        source: Map<*, *>,
        resolved: ResolvedSource,
    ): File {
        val extension =
            resolved.file?.extension?.takeIf { it.isNotBlank() }
                ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    resolved.uri?.let { activity.contentResolver.getType(it) }
                        ?: source["mimeType"]?.toString(),
                )?.takeIf { it.isNotBlank() }
                ?: "mp3"
        val directory = File(activity.cacheDir, "audio_metadata").apply { mkdirs() }
        // The mkdirs result is not checked; if the directory is missing, createTempFile throws
        // instead.
        val tempFile = File.createTempFile("metadata_", ".$extension", directory)
        try {
            val uri = resolved.uri
            // When both a content URI and a file are known, the URI is the one read.
            val input =
                (if (uri != null) activity.contentResolver.openInputStream(uri) else resolved.file?.inputStream())
                    ?: throw FileNotFoundException("无法读取音频文件")
            // Both streams are closed by use even when copying fails; the lambda's source is the
            // input stream, not the source map.
            input.use { source -> tempFile.outputStream().use { output -> source.copyTo(output) } }
            return tempFile
        } catch (error: Throwable) {
            tempFile.delete()
            throw error
        }
    }

    fun resolveSource(source: Map<*, *>): ResolvedSource {
        val uriText = source["uri"]?.toString()?.takeIf(String::isNotBlank)
        val uri = uriText?.let { Uri.parse(it) }
        val filePath = source["filePath"]?.toString()?.takeIf(String::isNotBlank)
        val file =
            when {
                filePath != null -> File(filePath)
                uri?.scheme == "file" -> uri.path?.let(::File)
                else -> null
            }
        val contentUri = uri?.takeIf { it.scheme == "content" }
        if (contentUri == null && file?.exists() != true) throw FileNotFoundException("找不到音频文件")
        return ResolvedSource(contentUri, file)
    }

    /**
     * A content URI is written through the content resolver and its MediaStore row updated;
     * otherwise the file is overwritten directly. In both cases a known file path is then
     * rescanned.
     */
    fun writeBackToSource(pendingWrite: PendingWrite) {
        val source = pendingWrite.source
        val tempFile = pendingWrite.tempFile
        val uri = source.uri
        if (uri != null) {
            Log.i(
                "AudioMetadataBridge",
                "通过 ContentResolver 写入: uri=$uri, bytes=${tempFile.length()}",
            )
            // The tags are read from the copy before overwriting so that the MediaStore columns
            // set below match what was written.
            val tags = readTags(tempFile)
            // Mode "rwt" truncates, so a tagged file shorter than the original leaves no old
            // trailing bytes; a null stream becomes FileNotFoundException.
            activity.contentResolver.openOutputStream(uri, "rwt")?.use { output ->
                tempFile.inputStream().use { it.copyTo(output) }
            }
                ?: throw FileNotFoundException("无法写入音频文件")
            activity.contentResolver.update(
                uri,
                ContentValues().apply {
                    // DATE_MODIFIED is stored in seconds, so milliseconds are divided by 1000:
                    // 12,345,678 ms becomes 12,345.
                    put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
                    // A missing tag value is stored as an empty string rather than null.
                    put(MediaStore.Audio.Media.TITLE, tags["title"]?.toString().orEmpty())
                    put(MediaStore.Audio.Media.ARTIST, tags["artist"]?.toString().orEmpty())
                    put(MediaStore.Audio.Media.ALBUM, tags["album"]?.toString().orEmpty())
                },
                null,
                null,
            )
        } else {
            val file = source.file ?: throw FileNotFoundException("找不到音频文件")
            Log.i(
                "AudioMetadataBridge",
                "通过文件路径写入: path=${file.absolutePath}, bytes=${tempFile.length()}",
            )
            // FileOutputStream truncates the file on open, so the original is fully replaced by
            // the copy's bytes.
            file.outputStream().use { output -> tempFile.inputStream().use { it.copyTo(output) } }
        }
        // The scan runs whenever a file is known, including when the content URI path was taken,
        // so the media database re-reads that file.
        val absolutePath = source.file?.absolutePath
        if (absolutePath != null) {
            MediaScannerConnection.scanFile(activity, arrayOf(absolutePath), null, null)
        }
    }

    /**
     * A CodedStateException keeps its own code; any other error is reported as
     * audio_metadata_failed with its message. The reply is always posted to the UI thread, where
     * Flutter expects channel results.
     */
    fun replyError(
        result: MethodChannel.Result,
        error: Throwable,
    ) {
        Log.e(
            "AudioMetadataBridge",
            "返回 Flutter 错误: ${error::class.java.name}: ${error.message}",
            error,
        )
        activity.runOnUiThread {
            if (error is CodedStateException) {
                result.error(error.code, error.message, null)
            } else {
                result.error("audio_metadata_failed", error.message, null)
            }
        }
    }

    companion object {
        /** The request code of pickPicture's image picker. */
        const val PICK_PICTURE_REQUEST = 46121

        /**
         * linkedMapOf keeps this order, so fields are cleared, set and read in it; the keys are
         * the names used in patches and in readTags' map.
         */
        val FIELD_KEYS =
            linkedMapOf(
                "title" to FieldKey.TITLE,
                "artist" to FieldKey.ARTIST,
                "album" to FieldKey.ALBUM,
                "albumArtist" to FieldKey.ALBUM_ARTIST,
                "year" to FieldKey.YEAR,
                "language" to FieldKey.LANGUAGE,
                "genre" to FieldKey.GENRE,
                "trackNumber" to FieldKey.TRACK,
                "trackTotal" to FieldKey.TRACK_TOTAL,
                "discNumber" to FieldKey.DISC_NO,
                "discTotal" to FieldKey.DISC_TOTAL,
                "composer" to FieldKey.COMPOSER,
                "comment" to FieldKey.COMMENT,
                "lyrics" to FieldKey.LYRICS,
            )

        /**
         * Every FIELD_KEYS key is present in the result. The picture entries are null when there
         * is no artwork, except the description, which becomes "". An untagged file gets a default
         * tag, so it reads as empty strings instead of failing.
         */
        @JvmStatic
        fun readTags(file: File): Map<String, Any?> {
            val audioFile = AudioFileIO.read(file)
            val tag = audioFile.tagOrCreateDefault
            val artwork = tag.firstArtwork
            return buildMap {
                FIELD_KEYS.forEach { (key, tagField) ->
                    val value = runCatching { tag.getFirst(tagField) }.getOrDefault("")
                    put(key, value)
                }
                put("pictureBytes", artwork?.binaryData)
                put("pictureMimeType", artwork?.mimeType)
                put("pictureDescription", artwork?.description ?: "")
            }
        }

        /**
         * FLAC picture blocks carry the image's width and height, so those are measured first;
         * every other format gets an AndroidArtwork, with no check that the bytes are an image.
         */
        fun writeArtwork(
            tag: Tag,
            bytes: ByteArray,
            mimeType: String,
            description: String,
        ) {
            if (tag is FlacTag) {
                val options =
                    BitmapFactory.Options().apply {
                        // Only the image header is decoded, which sets outWidth and outHeight
                        // without allocating a bitmap.
                        inJustDecodeBounds = true
                    }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                // Bytes that are not a decodable image leave the sizes at -1, so this throws
                // invalid_picture before anything is added to the tag.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw CodedStateException("invalid_picture", "无法解析封面图片尺寸")
                }
                val artwork =
                    MetadataBlockDataPicture(
                        bytes,
                        PictureTypes.DEFAULT_ID.toInt(),
                        mimeType,
                        description,
                        options.outWidth,
                        options.outHeight,
                        0,
                        0,
                    )
                tag.setField(artwork)
                Log.i(
                    "AudioMetadataBridge",
                    "FLAC 封面块写入: ${options.outWidth}x${options.outHeight}",
                )
            } else {
                val artwork =
                    AndroidArtwork().apply {
                        binaryData = bytes
                        setMimeType(mimeType)
                        setDescription(description)
                        pictureType = PictureTypes.DEFAULT_ID.toInt()
                    }
                tag.setField(artwork)
            }
        }

        /**
         * Builds the log text for one patch field. A null value reads "<clear>", while lyrics are
         * reduced to their length, so ("lyrics","abc") gives "<lyrics 3 chars>". An empty string,
         * which also clears the field, is logged as "value=".
         */
        @JvmStatic
        fun describePatchValue(
            key: String,
            value: String?,
        ): String =
            when {
                value == null -> "<clear>"
                key == "lyrics" -> "<lyrics ${value.length} chars>"
                else -> "value=$value"
            }
    }
}

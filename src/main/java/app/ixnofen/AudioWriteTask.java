/*
 * Commits an edited audio file, held as a PendingWrite, back to its source in two steps. Kind 0
 * runs on the UI thread and checks whether MediaStore write consent is needed: it is requested
 * only on API 30 or later for a URI whose authority is media; otherwise kind 1 is queued on the
 * bridge's executor. Any other kind writes the temp file over the source, reads the tags back and
 * replies. The temp file is deleted whenever a branch replies, so it survives only while a system
 * prompt is pending.
 */
package app.ixnofen;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import callbacks.SuccessReplyRunnable;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Map;

public final class AudioWriteTask implements Runnable {

    public final int kind;
    public final AudioMetadataBridge owner;
    public final PendingWrite pendingWrite;

    public AudioWriteTask(AudioMetadataBridge owner, PendingWrite pendingWrite, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.pendingWrite = pendingWrite;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Uri uri = pendingWrite.source.uri;
                int sdkInt = Build.VERSION.SDK_INT;
                AudioMetadataBridge audioMetadataBridge = owner;
                // A null uri gives a null authority and takes the direct path; an API 29 device or
                // a non-MediaStore source also writes without a prompt.
                if (sdkInt < 30 || !"media".equals(uri != null ? uri.getAuthority() : null)) {
                    Log.i("AudioMetadataBridge", "无需额外授权，直接提交音频文件");
                    audioMetadataBridge.executor.execute(new AudioWriteTask(audioMetadataBridge, pendingWrite, 1));
                } else {
                    Log.i("AudioMetadataBridge", "请求 MediaStore 写权限: sdk=" + sdkInt + ", uri=" + uri);
                    Object outcome;
                    try {
                        // Requests write access for this one URI; the pending write is stored on
                        // the bridge before launching with request code 46120, and if that throws
                        // it is cleared, its temp file deleted and the error replied.
                        PendingIntent createWriteRequest = MediaStore.createWriteRequest(audioMetadataBridge.activity.getContentResolver(), CollectionsKt.listOf(uri));
                        audioMetadataBridge.pendingWrite = pendingWrite;
                        audioMetadataBridge.activity.startIntentSenderForResult(createWriteRequest.getIntentSender(), 46120, null, 0, 0, 0);
                        outcome = Unit.INSTANCE;
                    } catch (Throwable error) {
                        outcome = ResultKt.createFailure(error);
                    }
                    Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                    if (failure != null) {
                        audioMetadataBridge.pendingWrite = null;
                        pendingWrite.tempFile.delete();
                        audioMetadataBridge.replyError(pendingWrite.result, failure);
                    }
                }
                return;
            }
            default: {
                AudioMetadataBridge audioMetadataBridge = owner;
                Activity activity = audioMetadataBridge.activity;
                Object outcome;
                try {
                    Log.i("AudioMetadataBridge", "开始覆盖原始音频");
                    audioMetadataBridge.writeBackToSource(pendingWrite);
                    Log.i("AudioMetadataBridge", "原始音频覆盖完成，开始读取结果");
                    // Tags are read back from the temp file, not from the source, and the map is
                    // read before the temp file is deleted below and sent with success code 3.
                    outcome = AudioMetadataBridge.readTags(pendingWrite.tempFile);
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                if (!(outcome instanceof Result.Failure)) {
                    Map map = (Map) outcome;
                    Log.i("AudioMetadataBridge", "ID3 写入全流程成功");
                    pendingWrite.tempFile.delete();
                    activity.runOnUiThread(new SuccessReplyRunnable(pendingWrite, 3, map));
                }
                Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (failure != null) {
                    Log.e("AudioMetadataBridge", "提交 ID3 修改失败: " + failure.getClass().getName() + ": " + failure.getMessage(), failure);
                    // Only on API 29 is a RecoverableSecurityException retried: the temp file is
                    // kept and ActionTask kind 1 shows the consent prompt on the UI thread; every
                    // other failure deletes the temp file and replies with the error.
                    if (Build.VERSION.SDK_INT != 29 || !(failure instanceof RecoverableSecurityException)) {
                        pendingWrite.tempFile.delete();
                        audioMetadataBridge.replyError(pendingWrite.result, failure);
                        return;
                    }
                    activity.runOnUiThread(new ActionTask(audioMetadataBridge, pendingWrite, failure, 1));
                }
                return;
            }
        }
    }
}

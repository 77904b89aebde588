/*
 * Turns the selected clip into a recognition result and opens the preview screen. start shows a
 * progress dialog and asks AudioExtractor for the clip's audio; extractAudio continues with the
 * returned path, and recognizeAudio hands the file and the clip length to XunfeiRecognizer. The
 * callback updates the dialog with progress, dismisses it with a toast on failure, or starts
 * ActPreview with the file path, its duration and the result.
 */
package com.jalrodex.kdz.ui.video.clip;

import android.content.Intent;
import android.text.TextUtils;

import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.dialog.DialogRecognize;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.jalrodex.kdz.ui.recognize.AudioExtractor;
import com.jalrodex.kdz.ui.recognize.XunfeiRecognizer;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipInfo;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.data.AudioParams;
import com.quaneto.tools.data.TripleCallback;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.UiHost;

import java.io.File;

import third.asr.xunfei.RecognizeResult;

public class ClipRecognizer {

    private static final Logger log = Logger.forClass(ClipRecognizer.class);
    private FileWorkspace settings = WorkspaceRegistry.get(CacheDirectories.class);
    private UiHost context;
    private ClipInfo clipParams;

    private DialogRecognize recognizeDialog;
    private XunfeiRecognizer recognizeHelper;

    public ClipRecognizer(UiHost activity, ClipInfo par) {
        this.context = activity;
        this.clipParams = par;
        this.recognizeHelper = new XunfeiRecognizer(activity);
        this.recognizeDialog = new DialogRecognize(this.context);
    }

    /**
     * A null path closes the dialog with a toast and skips recognition.
     */
    private void extractAudio(AudioParams sound, String audioFilePath) {
        if (audioFilePath != null) {
            this.recognizeDialog.showHint("音频提取中...");
            recognizeAudio(new File(audioFilePath), sound);
        } else {
            this.recognizeDialog.dismiss();
            this.context.showToast("没有检测到音频");
        }
    }

    private void recognizeAudio(final File audioFile, AudioParams sound) {
        // The clip length from clipParams is passed along with the audio file.
        recognizeHelper.recognize(audioFile, clipParams.audioBitrate, new TripleCallback() {
            public void onRecognized(Float percent, RecognizeResult result, String msg) {
                // Without a result, percent decides the state: exactly 1 with a message shows that
                // message, other non-negative values show a waiting hint, and a negative value
                // closes the dialog with a toast.
                if (result == null) {
                    if (percent.floatValue() == 1.0f && !TextUtils.isEmpty(msg)) {
                        recognizeDialog.showHint(msg);
                    } else if (percent >= 0) {
                        recognizeDialog.showHint("正在识别你的声音，请稍等！");
                    } else {
                        recognizeDialog.dismiss();
                        context.showToast("没有识别到有效内容");
                    }
                } else {
                    // An empty result closes the dialog as a failure.
                    if (!result.isEmpty()) {
                        SystemUtils.isDebuggable();
                        // The preview gets the duration read from the audio file, its absolute
                        // path under "id" and the result under "entity"; the dialog is dismissed
                        // after the activity is started.
                        Intent intent = new Intent(context.getContext(), ActPreview.class);
                        intent.putExtra("duration", MediaMetadataUtils.getDuration(audioFile.getAbsolutePath()));
                        intent.putExtra("id", audioFile.getAbsolutePath());
                        intent.putExtra("entity", result);
                        context.startIntent(intent, 0, null);
                        recognizeDialog.dismiss();
                    } else {
                        recognizeDialog.dismiss();
                        context.showToast("没有识别到有效内容");
                    }
                }
            }

            @Override
            public void onValued(Object o, Object o1, Object o2) {
                // Unpacks the generic three-value callback into typed arguments; a value of
                // another type throws ClassCastException.
                onRecognized((Float) o, (RecognizeResult) o1, (String) o2);
            }
        });
    }

    public void start() {
        final AudioParams options = new AudioParams(1.0f, 1.0f, 10f);
        // The dialog is shown before extraction starts so later steps can update its hint.
        recognizeDialog.showHint("预览生成中...").show();
        AudioExtractor.extractAudio(clipParams, s -> extractAudio(options, s));
    }
}

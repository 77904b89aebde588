/*
 * Cuts an audio segment out of a clip's source into a new timestamped m4a file in the cache
 * directory, running the FFmpeg command on a freshly started background thread. The callback
 * receives the written file's path on success, and null when FFmpeg reports failure or any step
 * throws. This code does not post the callback to the UI thread.
 */
package com.jalrodex.kdz.ui.recognize;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.jalrodex.kdz.App;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipInfo;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.workspace.WorkspaceRegistry;

import java.io.File;

public class AudioExtractor {

    private static final Logger logger = Logger.forClass(AudioExtractor.class);

    public static void extractAudio(ClipInfo clipInfo, DataCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = WorkspaceRegistry.get(CacheDirectories.class)
                        .generateFileByTimestamp("recognize", "m4a");
                String audioPath = file.getAbsolutePath();
                // -y lets FFmpeg overwrite the output, -ss and -t take the segment start and
                // length from the clip's channelCount and audioBitrate fields formatted as clock
                // strings, and -vn drops the video stream so only audio is written.
                String cmd = "-y -i " + clipInfo.metaData.uri + " -ss " + TimeUtils.formatClock(clipInfo.channelCount) + " -t " + TimeUtils.formatClock(clipInfo.audioBitrate) + " -vn " + audioPath;
                logger.warn("cmd:" + cmd);
                // Arguments are split on single spaces, so the source URI and output path must not
                // contain spaces or they turn into separate arguments.
                String[] command = cmd.split(" ");
                try {
                    FFmpeg ffMpeg = FFmpeg.getInstance(App.getApp());
                    ffMpeg.execute(command, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            callback.onComplete(audioPath);
                        }

                        @Override
                        public void onFailure(String s) {
                            callback.onComplete(null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onComplete(null);
                }
            }
        }).start();
    }

}

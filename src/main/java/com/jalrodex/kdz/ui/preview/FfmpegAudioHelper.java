/*
 * Runs three ffmpeg jobs asynchronously through the FFmpeg singleton: mixing two inputs at set
 * volumes, cutting a time range out of one input, and re-encoding one input to AAC. Each writes to
 * a fixed file in the cache temp directory and reports through a DataCallback. On success the
 * callback gets the output path; on an ffmpeg failure or an exception while starting the job it
 * gets null. mergeAudioWithVolume and convertToAac share the output file audioMerge.aac, so a
 * later call of either overwrites the earlier result.
 */
package com.jalrodex.kdz.ui.preview;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.jalrodex.kdz.App;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.workspace.WorkspaceRegistry;

public class FfmpegAudioHelper {
    private static final Logger LOG = Logger.forClass(FfmpegAudioHelper.class);

    /**
     * 混音
     *  @param path1      media1
     * @param path1Vol   audio1 volume
     * @param path2      media2
     * @param path2Vol   audio2 volume
     * @param callback
     */
    public static void mergeAudioWithVolume(String path1, float path1Vol, String path2, float path2Vol, final DataCallback<String> callback) {
        final String destPath = WorkspaceRegistry.get(CacheDirectories.class).getFile("temp","audioMerge.aac").getAbsolutePath();
        // Filter graph: the first audio stream of each input is scaled by its volume, amix
        // combines the two, and duration=first makes the output as long as the first input.
        // Example: volumes 1.0f and 0.3f appear as volume=1.0 and volume=0.3, the way float
        // concatenation prints them.
        String cmd = "-y -i " + path1 + " -i " + path2 + " -filter_complex [0:a]volume=" + path1Vol + "[a0];"
                + "[1:a]volume=" + path2Vol + "[a1];[a0][a1]amix=inputs=2:duration=first[aout] -map [aout] " + destPath;
        LOG.warn("cmd:" + cmd);
        // Each argument is passed separately so paths may contain spaces
        String[] command = {"-y", "-i", path1, "-i", path2, "-filter_complex",
                "[0:a]volume=" + path1Vol + "[a0];[1:a]volume=" + path2Vol + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]",
                "-map", "[aout]", destPath};
        // An exception thrown while starting the job is reported as a null result, the same as an
        // ffmpeg failure; -y lets ffmpeg overwrite an earlier file at destPath without prompting.
        try {
            FFmpeg.getInstance(App.getApp()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onComplete(destPath);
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

    public static void clipAudio(String audioPath,int startTimeSecond,int endTimeSecond, final DataCallback<String> callback) {
        final String destPath = WorkspaceRegistry.get(CacheDirectories.class).getFile("temp","temp_clip_audio.mp3").getAbsolutePath();
        // The previous clip is deleted first, so a failed run leaves no older clip at this path.
        FileUtils.deletePaths(destPath);
        String cmd = "-y -i " + audioPath + " -ss " + TimeUtils.padTwoDigits(startTimeSecond) + " -to " +TimeUtils.padTwoDigits(endTimeSecond)+
                " "+destPath;
        LOG.warn("cmd:" + cmd);
        // Placed after -i, -ss and -to act on the output: ffmpeg reads from the start and keeps
        // only the span from startTimeSecond to endTimeSecond, and the .mp3 extension of destPath
        // selects the output format.
        String[] command = {"-y", "-i", audioPath, "-ss", TimeUtils.padTwoDigits(startTimeSecond),
                "-to", TimeUtils.padTwoDigits(endTimeSecond), destPath};
        try {
            FFmpeg.getInstance(App.getApp()).execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    callback.onComplete(destPath);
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


    public static void convertToAac(String path, final DataCallback<String> callback) {
        final String aacFilePath = WorkspaceRegistry.get(CacheDirectories.class).getFile("temp","audioMerge.aac").getAbsolutePath();
        String cmd = "-y -i " + path + " "+aacFilePath;
        LOG.warn("cmd:" + cmd);
        // ffmpeg picks the AAC output from the .aac extension of the destination; no codec options
        // are passed.
        String[] command = {"-y", "-i", path, aacFilePath};
        try {
            FFmpeg.getInstance(App.getApp()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onComplete(aacFilePath);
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
}

/*
 * Collects video and audio stream facts for one media path into a serializable record and derives
 * the display aspect ratio, total bitrate and frame count from them. Either stream may be missing:
 * without video the sizes and duration are zero, fps is 15 and ratio is 1, and without audio every
 * audio field is zero.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.media.codec.AudioInfo;
import com.quaneto.tools.media.codec.VideoInfo;

import java.io.Serializable;

public class MetaData implements Serializable, Cloneable {
    public int duration;
    public final float ratio;
    public final int width, height;

    public final int bps; // video+audio
    public final int rotation;
    public final int fps;
    public final int abps;
    public final int channels, sampleRate;
    private final int trackMask;

    public final String uri;
    private int keyPos;

    public MetaData(VideoInfo video, AudioInfo audio, String path) {
        uri = path;

        if (null != video) {
            width = video.width;
            height = video.height;
            duration = video.duration;
            rotation = video.rotation;
            // A zero frame rate is re-read from the file with MediaMetadataUtils, and 15 is used
            // when that also reports zero.
            if (0 == video.frameRate) {
                // fps为0时从文件读取帧率，仍为0则默认15
                final int avg = MediaMetadataUtils.getFrameRate(path);
                if (0 == avg) {
                    fps = 15;
                } else {
                    fps = avg;
                }
            } else {
                fps = video.frameRate;
            }

            // 宽高比例
            float vWidth;
            float vHeight;
            // For 90 or 270 degree rotation width and height swap, so a 1920x1080 stream rotated
            // 90 gets ratio 1080/1920 = 0.5625 rather than about 1.78.
            if (rotation % 180 == 0) {
                vWidth = video.width * 1f;
                vHeight = video.height * 1f;
            } else {
                vHeight = video.width * 1f;
                vWidth = video.height * 1f;
            }
            ratio = vWidth / vHeight;
        } else {
            width = height = 0;
            duration = 0;
            rotation = 0;
            fps = 15;
            ratio = 1;
        }

        if (null != audio) {
            // hasAudioTrack depends on this being positive, so an audio stream reporting no
            // channels counts as having no audio track.
            trackMask = audio.channels > 0 ? audio.channels : 0;
            sampleRate = audio.sampleRate;
            bps = (null != video ? video.bitrate : 0) + audio.bitrate;
            abps = audio.bitrate;
            channels = audio.channels;
        } else {
            trackMask = 0;
            bps = null != video ? video.bitrate : 0;
            abps = 0;
            sampleRate = channels = 0;
        }
    }

    public boolean available() {
        return duration > 0 && (bps > 0 || abps > 0);
    }

    @Override
    public MetaData clone() {
        try {
            // Object.clone gives a shallow field copy; the fallback yields an empty record that
            // keeps only the uri.
            return (MetaData) super.clone();
        } catch (CloneNotSupportedException e) {
            return new MetaData(null, null, uri);
        }
    }

    public int getFrameCount() {
        // Duration is treated as milliseconds: 10000 at 30 fps gives 300 frames.
        return Math.round(duration / 1000f * fps);
    }

    public int getKeyPos() {
        return keyPos;
    }

    public boolean hasAudioTrack() {
        return trackMask > 0;
    }

    public boolean isAspectReversed() {
        return rotation % 180 == 90;
    }

    public void setKeyPos(int keyPos) {
        this.keyPos = keyPos;
    }
}

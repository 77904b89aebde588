/*
 * Holds the settings for sampling frames from a clip. The constructor copies uri, rotation and
 * aspect ratio from MetaData. configure then sets the frame interval, an even frame size and the
 * quality, derives frame count and time scale, and rebuilds the rotation matrix. configure must
 * run before isValid or the size and count getters return meaningful numbers.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.graphics.Matrix;

import com.quaneto.tools.MiscUtils;

public final class ClipSettings {
    private float frameIntervalMs = 3000.0F;
    private Matrix transform = new Matrix();
    private String uri;
    private MetaData metaData;
    private int frameCount;
    private float rotation;
    private int frameWidth;
    private int frameHeight;
    private float aspectRatio;
    private float timeScale;
    private int quality;

    public ClipSettings(MetaData metaData) {
        this.aspectRatio = 1.0F;
        this.uri = metaData.uri;
        this.metaData = metaData;
        this.rotation = this.metaData.rotation;
        this.aspectRatio = this.metaData.ratio;
    }

    /**
     * Rotates about the frame centre; at 90 or 270 degrees (rot % 180 exactly 90) it also scales x
     * by the ratio and y by its inverse, e.g. ratio 1.5 gives 1.5 and about 0.667.
     */
    private void updateMatrix(float rot, float aspectRatio) {
        this.transform.reset();
        this.aspectRatio = aspectRatio;
        this.rotation = rot;
        this.transform.postRotate(rot, (float) frameWidth / 2.0F, (float) frameHeight / 2.0F);
        if (rot % 180.0F == 90.0F) {
            this.transform.postScale(aspectRatio, 1.0F / aspectRatio, (float) frameWidth / 2.0F, (float) frameHeight / 2.0F);
        }

    }

    public void configure(float frameInterval, float width, float height, int quality) {
        this.frameIntervalMs = frameInterval;
        this.frameWidth = MiscUtils.roundToEven((int) width, false);
        this.frameHeight = MiscUtils.roundToEven((int) height, false);
        this.quality = quality;
        this.transform.reset();
        //noinspection NumericCastThatLosesPrecision
        this.frameCount = Math.round((float) this.metaData.duration / this.frameIntervalMs);
        // Interval per unit of width, e.g. 3000 over a width of 300 gives 10.
        this.timeScale = (float) frameInterval / (float) width;

        this.updateMatrix(this.rotation, this.aspectRatio);
    }

    public boolean isValid() {
        // Requires an interval above 100 and both frame sides above 10 pixels.
        return frameIntervalMs > 100.0F && frameWidth > 10 && frameHeight > 10;
    }

    public String getUri() {
        return uri;
    }

    public int getFrameInterval() {
        //noinspection NumericCastThatLosesPrecision
        return (int) frameIntervalMs;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public float getTimeScale() {
        return timeScale;
    }
}

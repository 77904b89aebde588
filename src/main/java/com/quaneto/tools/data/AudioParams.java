package com.quaneto.tools.data;

/**
 * Settings for a sound taken from a clip: volume and speed as factors, where 1 leaves the sound
 * unchanged, and a fade length in seconds.
 */
public class AudioParams {

    public final float volume;
    public final float speed;
    public final float fadeSeconds;

    public AudioParams(float volume, float speed, float fadeSeconds) {
        this.volume = volume;
        this.speed = speed;
        this.fadeSeconds = fadeSeconds;
    }
}

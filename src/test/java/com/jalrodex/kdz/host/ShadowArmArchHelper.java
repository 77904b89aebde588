package com.jalrodex.kdz.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's device reports an armeabi-v7a CPU, whose architecture FFmpegAndroid
 * asks through a native library that only a device has. This answers as that device's CPU would.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.ArmArchHelper")
public class ShadowArmArchHelper {
    @Implementation
    protected String cpuArchFromJNI() {
        return "v7l";
    }
}

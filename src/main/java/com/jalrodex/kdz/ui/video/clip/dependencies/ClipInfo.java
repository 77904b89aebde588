/*
 * Holds a MetaData reference plus audio format, channel count and bitrate; the constructor keeps
 * the given MetaData.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import com.quaneto.tools.media.codec.Size2i;

public class ClipInfo implements Cloneable {
    public MetaData metaData;
    public Size2i audioFormat;
    public int channelCount;
    public int audioBitrate;

    public ClipInfo(MetaData src) {
        metaData = src;
    }
}

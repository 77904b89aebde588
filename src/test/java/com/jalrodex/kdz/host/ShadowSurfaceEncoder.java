package com.jalrodex.kdz.host;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's part: an encoder fed through its input surface ends its stream, on a device, when
 * signalEndOfInputStream is called: its last output buffer carries BUFFER_FLAG_END_OF_STREAM.
 * Robolectric's codec has no input surface (createInputSurface gives null, so frames drawn for it
 * reach no buffer and its muxer writes no video sample) and ignores that call, so a drain waiting
 * for the end never ends. This queues the end of stream through the codec's own buffers, so it
 * comes out as a device's does.
 */
@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {
    @RealObject
    private MediaCodec codec;

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(-1);
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}

// Part of the back-end stand-in: how the recognition service reads an upload's length.
package com.jalrodex.kdz.stub;

/**
 * Part of the back-end stand-in (StubServer): reads how long an uploaded recording is, as the
 * recognition service would, from a WAV header, the MP3 frames or an MP4/M4A movie header.
 */
final class AudioLength {

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private AudioLength() {
    }

    /**
     * 0 when the format is not known.
     */
    static long millis(byte[] a) {
        if (a.length > 44 && text(a, 0, "RIFF") && text(a, 8, "WAVE")) {
            long byteRate = le32(a, 28);
            return byteRate > 0 ? (a.length - 44) * 1000L / byteRate : 0;
        }
        for (int i = 4; i + 24 < a.length; i++)
            if (text(a, i, "mvhd")) {
                boolean v1 = a[i + 4] == 1;
                long scale = be(a, i + (v1 ? 24 : 16), 4);
                long duration = be(a, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale > 0 ? duration * 1000 / scale : 0;
            }
        return mp3(a);
    }

    /**
     * Walks the MPEG layer III frames after any ID3v2 tag, adding up their samples.
     */
    private static long mp3(byte[] a) {
        int i = 0;
        if (a.length > 10 && text(a, 0, "ID3"))
            i = 10 + ((a[6] & 0x7f) << 21 | (a[7] & 0x7f) << 14 | (a[8] & 0x7f) << 7 | (a[9] & 0x7f));
        double seconds = 0;
        while (i + 4 <= a.length) {
            int version = (a[i + 1] >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
            int bitrate = (a[i + 2] >> 4) & 15;
            int rate = (a[i + 2] >> 2) & 3;
            if ((a[i] & 0xff) != 0xff || (a[i + 1] & 0xe6) != 0xe2 || version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                i++;
                continue;
            }
            int sampleRate = MPEG1_RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
            int samples = version == 3 ? 1152 : 576;
            seconds += (double) samples / sampleRate;
            i += samples / 8 * kbps * 1000 / sampleRate + ((a[i + 2] >> 1) & 1);
        }
        return (long) (seconds * 1000);
    }

    private static boolean text(byte[] a, int at, String s) {
        for (int k = 0; k < s.length(); k++)
            if (at + k >= a.length || a[at + k] != s.charAt(k))
                return false;
        return true;
    }

    private static long le32(byte[] a, int at) {
        return (a[at] & 0xffL) | (a[at + 1] & 0xffL) << 8 | (a[at + 2] & 0xffL) << 16 | (a[at + 3] & 0xffL) << 24;
    }

    private static long be(byte[] a, int at, int n) {
        long v = 0;
        for (int k = 0; k < n; k++)
            v = v << 8 | (a[at + k] & 0xffL);
        return v;
    }
}

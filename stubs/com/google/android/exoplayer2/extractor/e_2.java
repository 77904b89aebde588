// Stand-in for ExoPlayer's DefaultExtractorsFactory, written from its callers: MediaPlayer finds its own extractor.
package com.google.android.exoplayer2.extractor;

public final class e_2 {
}

// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.extractor.ExtractorsFactory. In the
// stand-in, android.media.MediaPlayer reads the container itself, so a factory only fills the slot.
package com.google.android.exoplayer2.extractor;

/**
 * Declares no createExtractors(), unlike ExoPlayer's interface.
 */
public interface ExtractorsFactory {
}

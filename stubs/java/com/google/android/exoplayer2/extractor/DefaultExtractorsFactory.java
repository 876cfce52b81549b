// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
// (the containers MediaPlayer reads).
package com.google.android.exoplayer2.extractor;

/**
 * Creates no extractors, unlike ExoPlayer's factory.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}

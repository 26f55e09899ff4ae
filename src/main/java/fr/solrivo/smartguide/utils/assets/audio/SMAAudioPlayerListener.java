package fr.solrivo.smartguide.utils.assets.audio;

/**
 * Playback events of an {@link SMAAudioPlayer}, delivered on the main thread.
 */
public interface SMAAudioPlayerListener {

    /** About once a second while playing: the position and the length, in ms. */
    void onSongProgress(int current, int duration);

    /** Playback reached the end; the argument is the length in ms. */
    void onSongFinish(int duration);
}

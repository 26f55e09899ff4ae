package fr.solrivo.smartguide.ui.components.video;

/**
 * Playback events of an {@link SMAVideoView}, all on the main thread.
 */
public interface VideoEventInterface {

    /**
     * Playback started or resumed.
     */
    void onVideoPlay();

    /**
     * Playback paused by the user or by the caller.
     */
    void onVideoPause();

    /**
     * The video reached its end.
     */
    void onVideoCompletion();
}

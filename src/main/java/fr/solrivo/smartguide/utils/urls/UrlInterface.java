package fr.solrivo.smartguide.utils.urls;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import fr.solrivo.smartguide.application.MainApp;

/**
 * The actions a link can ask for; {@link UrlManager} picks the one a link names.
 */
public interface UrlInterface {

    /** Plays an audio file; null means the POI's own audio. */
    void onStartAudio(String source);

    /** Opens a video; null means the POI's main video. */
    void onStartVideo(String source);

    void onLaunchPoi(int poiIdx);

    void onLaunchMap();

    void onLaunchSlideshow();

    void onLaunchRelatedPois();

    void onLaunchTranscript();

    void onStartMediaImage();

    void onSkipIntroduction();

    /** Called after the link was handed to the browser. */
    void onLaunchExternalWebPage();

    /** Any link no other action takes. */
    void onStartDefaultAction();

    /** Opens a web address in the browser. */
    default void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MainApp.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on the device
        }
    }
}

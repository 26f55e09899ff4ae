/*
 * Robolectric tests that open POI detail screens through the Poi helper and drive them the way a
 * visitor would: playing and seeking the main audio, following its slideshow, pressing the action
 * buttons, moving between related POIs, sharing, and following every link form. Each test starts
 * from a fresh Poi, whose open(n) returns the helper itself so a tap can be chained. Screens.idle
 * is called after each action that needs time to take effect before the view is read. Several
 * tests change AppContent objects in place, such as filenames, long texts and URLs, before opening
 * or reopening a screen.
 */
package fr.solrivo.smartguide.poi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.dialogfragment.LongTextDialogFragment;
import fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment;
import fr.solrivo.smartguide.ui.fragment.MediaPagerFragment;
import fr.solrivo.smartguide.ui.fragment.POICarouselFragment;
import fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment;
import fr.solrivo.smartguide.ui.fragment.WebViewFragment;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.urls.UrlInterface;
import fr.solrivo.smartguide.utils.urls.UrlManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the POI detail screens, their audio player, buttons and links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POIDetailTest {

    /**
     * Moves the seek bar to a position in milliseconds. setProgress does not fire
     * onStopTrackingTouch, so the helper calls the listener itself, as a finished drag would, and
     * then idles so the new position shows on screen.
     */
    private static void seek(SeekBar bar, int ms) {
        bar.setProgress(ms);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Screens.idle(2);
    }

    @Test
    public void detailPlaysItsAudio() throws Exception {
        // The texts are joined with "|" in screen order: title, subtitle, short text, then the
        // start of the long text.
        Poi poi = new Poi().open(1);
        assertTrue(poi.texts(), poi.texts().startsWith("Bouddha Amida|Japon, XIIIe siècle|Bouddha Amida, présenté dans le parcours « Chefs-d'œuvre ».|Bouddha Amida est l'une des pièces marquantes"));
        TextView time = poi.find(R.id.time_remaining);
        // Before playback the label shows the whole 1:30 clip left to play.
        assertEquals("1:30", time.getText().toString());
        ToggleButton play = poi.find(R.id.btn_sound);
        poi.tap(play);
        Screens.idle(1);
        assertTrue(play.isChecked());
        // Only a small range is accepted, because playback has run for a short, inexact time by
        // now.
        assertTrue(time.getText().toString(), time.getText().toString().matches("1:2[5-7]"));
        // A jump to 60000 ms of a 90000 ms clip leaves 30 s, less the few seconds that run while
        // idling, hence 0:26 to 0:29.
        seek(poi.find(R.id.seek_bar_sound), 60000);
        assertTrue(time.getText().toString(), time.getText().toString().matches("0:2[6-9]"));
        poi.tap(R.id.volume_button);
        // The volume control is not in the layout: the button opens a popup whose whole content
        // view is the volume seek bar.
        SeekBar volume = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // fromUser is true, as for a real drag; the test then expects the music stream volume to
        // be exactly the progress value, 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, ((AudioManager) poi.main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        Screens.shot(poi.main, "poi-detail-playing");
        poi.tap(play);
        Screens.idle(2);
        // The label is read once after pausing and again after a further idle; an unchanged value
        // shows the clock stopped as well as the button.
        String paused = time.getText().toString();
        Screens.idle(2);
        assertFalse(play.isChecked());
        assertEquals(paused, time.getText().toString());
    }

    /** extras "slideshow,11:5,12:20": the main photo until 5 s, media 11 after 5 s, media 12 after 20 s, followed by seeks. */
    @Test
    public void slideshowFollowsTheAudio() throws Exception {
        Poi poi = new Poi().open(1);
        SMAAssetManager assets = MainApp.getSession(0).assetManager;
        // Each colour is read from the same drawables the screen loads, so each expected value
        // matches whatever the assets hold.
        int photo = Poi.colour(assets.getDrawable(Utils.getImageNameToLoad("media10", 1, assets)));
        int media11 = Poi.colour(assets.getDrawable(Utils.getImageNameToLoad("media11", 1, assets)));
        int media12 = Poi.colour(assets.getDrawable(Utils.getImageNameToLoad("media12", 1, assets)));
        // The check on media 12 would prove nothing if both images had the same colour.
        assertNotEquals(media11, media12);
        ImageView image = poi.find(R.id.poi_image);
        poi.tap(R.id.btn_sound);
        Screens.idle(2);
        // Still before the 5 s mark, so the main photo shows.
        assertEquals(photo, Poi.colour(image.getDrawable()));
        Screens.idle(3);
        assertEquals(media11, Poi.colour(image.getDrawable()));
        // 21000 ms is past the 20 s entry, so media 12 shows at once after the seek.
        seek(poi.find(R.id.seek_bar_sound), 21000);
        assertEquals(media12, Poi.colour(image.getDrawable()));
        // Seeking back to 1000 ms is before the first entry at 5 s, so the main photo comes back;
        // the slideshow follows the position in both directions.
        seek(poi.find(R.id.seek_bar_sound), 1000);
        assertEquals(photo, Poi.colour(image.getDrawable()));
        Screens.idle(5);
        assertEquals(media11, Poi.colour(image.getDrawable()));
    }

    /** A structure with disableSpeakersSound plays only to a headset, and pauses when the headset goes. */
    @Test
    public void headsetOnlyModeNeedsAHeadset() throws Exception {
        // The shipped structure is read and rewritten with the speaker ban turned on; the replace
        // only matches the key written with no spaces around the colon.
        byte[] shipped = RuntimeEnvironment.getApplication().getAssets().open("app_structure.json").readAllBytes();
        Screens.layAsset("app_structure.json", new String(shipped, StandardCharsets.UTF_8)
                .replace("\"disableSpeakersSound\":false", "\"disableSpeakersSound\":true").getBytes(StandardCharsets.UTF_8));
        Poi poi = new Poi().open(1);
        ToggleButton play = poi.find(R.id.btn_sound);
        poi.tap(play);
        // With no headset among the outputs the tap is refused and a dialog asks for one.
        assertFalse(play.isChecked());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Branchez un casque pour écouter l'audio."));
        ShadowDialog.getLatestDialog().dismiss();
        // A wired headset is made the only output device, so the same tap now plays.
        shadowOf((AudioManager) poi.main.getSystemService(Context.AUDIO_SERVICE))
                .setOutputDevices(Collections.singletonList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        poi.tap(play);
        assertTrue(play.isChecked());
        // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when audio is about to fall
        // back to the speaker, such as when a headset is pulled out.
        poi.main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Screens.idle(1);
        assertFalse(play.isChecked());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        Poi poi = new Poi().open(1);
        poi.tap(R.id.poi_button_long_text);
        // The transcript dialog is looked up by its tag in the fragment manager of the screen
        // shown.
        DialogFragment transcript = (DialogFragment) poi.shown().getParentFragmentManager().findFragmentByTag("LongTextDialogFragment");
        assertEquals("Bouddha Amida", ((TextView) transcript.requireView().findViewById(R.id.poi_title)).getText().toString());
        assertTrue(((TextView) transcript.requireView().findViewById(R.id.poi_long_text)).getText().toString().startsWith("Bouddha Amida est l'une"));
        transcript.dismiss();
        // A bare dialog must still open and show even though it has nothing to display.
        new LongTextDialogFragment().show(poi.shown().getParentFragmentManager(), "bare"); // no arguments: no session
        Screens.idle(1);
        assertTrue(((DialogFragment) poi.shown().getParentFragmentManager().findFragmentByTag("bare")).requireDialog().isShowing());
        ((DialogFragment) poi.shown().getParentFragmentManager().findFragmentByTag("bare")).dismiss();

        // Two taps on the same button must return the POI to its first state, so the flag is
        // checked after each one.
        poi.tap(R.id.poi_button_favorite);
        assertTrue(Favorites.isPoiFavorite(poi.main, "1:1"));
        poi.tap(R.id.poi_button_favorite);
        assertFalse(Favorites.isPoiFavorite(poi.main, "1:1"));

        poi.tap(R.id.poi_image);
        assertTrue(poi.shown() instanceof MediaImageFragment);
        ImageView zoomable = poi.find(R.id.media_image);
        // The scale right after opening is the fit-to-screen scale; the zoom is measured against
        // it as a ratio, so the image size does not matter.
        float fit = scale(zoomable);
        long t = SystemClock.uptimeMillis();
        // Down at 0 ms, up at 50, down at 150 and up at 200, all at the centre: two short taps
        // close enough together to count as a double tap.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_UP, 200}}) {
            zoomable.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], zoomable.getWidth() / 2f, zoomable.getHeight() / 2f, 0));
        }
        assertEquals(2.5f, scale(zoomable) / fit, 0.01f); // a double tap zooms to half of the 5x maximum

        // The image screen replaced the detail, so POI 1 is opened again before each further
        // button.
        poi.open(1).tap(R.id.poi_button_url);
        assertTrue(poi.shown() instanceof WebViewFragment);
        assertEquals("https://www.example.org/collections", shadowOf((android.webkit.WebView) poi.find(R.id.web_view)).getLastLoadedUrl());

        poi.open(1).tap(R.id.poi_button_map);
        assertTrue(poi.shown() instanceof MapFragment);
    }

    /**
     * Reads the horizontal scale out of the 3x3 image matrix; the tests only zoom evenly, so one
     * axis is enough.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void carouselGalleryRelatedAndNext() throws Exception {
        // POI 6 is shown as a carousel; its indicator row has one dot per page, 4 here.
        Poi poi = new Poi().open(6);
        assertTrue(poi.shown() instanceof POICarouselFragment);
        assertEquals(4, ((LinearLayout) poi.find(R.id.page_indicator_container)).getChildCount());
        poi.tap(R.id.poi_button_additional_media);
        assertTrue(poi.shown() instanceof MediaPagerFragment);
        // The pager starts on the first of its 3 media.
        assertEquals("1 / 3", ((TextView) poi.find(R.id.media_pager_counter)).getText().toString());

        poi.open(5);
        assertTrue(poi.shown() instanceof POIFatherSonsFragment);
        assertTrue(poi.texts(), poi.texts().contains("|Bouddha Amida|Japon, XIIIe siècle|Brûle-parfum|Chine, IIe siècle av. J.-C.|Paravent aux grues|"));
        // The related list lives in the first child fragment of the father-sons screen, not in
        // that screen's own layout.
        RecyclerView related = poi.shown().getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.list);
        // Position 1 is the second row; the list texts above give Bouddha Amida first, so this
        // opens Brûle-parfum.
        poi.tap(related.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(poi.texts().startsWith("Brûle-parfum|"));

        // Next from POI 2 goes to Paravent aux grues, and previous from there must land back on
        // Brûle-parfum.
        poi.open(2).tap(R.id.bottom_bar_next_container);
        assertTrue(poi.texts().startsWith("Paravent aux grues|"));
        poi.tap(R.id.bottom_bar_previous_container);
        assertTrue(poi.texts().startsWith("Brûle-parfum|"));

        // opened with the POI itself next to its view controller
        poi.main.replaceFragment(StructureManager.getPOIViewController(poi.main, "Bouddha Amida", 0, 1, 1),
                new RestrictedTourPOI(AppContent.getInstance().getPOI(1), 1));
        // The replaced fragment needs idling before its texts are read.
        Screens.idle(2);
        assertTrue(poi.texts(), poi.texts().startsWith("Bouddha Amida|Japon, XIIIe siècle|"));
    }

    /** A main audio whose name holds the locale code gets its locale folder; an inline audio link plays one clip, while its page shows. */
    @Test
    public void audioNamesAndInlineLinks() throws Exception {
        Poi poi = new Poi();
        // The name is set before opening, because the rewrite of the folder is checked after the
        // screen loads.
        AppContent.getInstance().getMedia(20).filename = "fresque.wav";
        AppContent.getInstance().getPOI(1).long_text = "<p><a href=\"audio://fr/media20.wav\">Écouter</a></p>";
        poi.open(1);
        // "fresque.wav" starts with the locale code "fr", so it gains the "fr/" folder.
        assertEquals("fr/fresque.wav", AppContent.getInstance().getMedia(20).filename);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the test can count the clips
        // started by the links.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The long text is shown in the view with the poi_short_text id, so its links are tapped
        // there.
        poi.tapLink(poi.find(R.id.poi_short_text), "Écouter");
        poi.tapLink(poi.find(R.id.poi_short_text), "Écouter");
        // Each tap creates a new player; only the latest plays, so two taps never play over each
        // other.
        assertEquals(2, players.size());
        assertFalse(players.get(0).isPlaying());
        assertTrue(players.get(1).isPlaying());
        // Leaving for another POI must stop the inline clip too.
        poi.open(2);
        assertFalse(players.get(1).isPlaying());
    }

    /** The share button shows when the view controller is "shareable"; the message holds what it allows. */
    @Test
    public void shareSendsWhatTheScreenAllows() throws Exception {
        Poi poi = new Poi().open(1);
        // POI 1's default screen is not shareable, so the button is hidden.
        assertEquals(View.GONE, poi.find(R.id.poi_button_share).getVisibility());
        poi.main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(16));
        Screens.idle(2);
        // The share sends the image as a stream, so the storage read permission is granted before
        // the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        poi.tap(R.id.poi_button_share);
        Intent share = shadowOf(poi.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the title, the short text and the POI link, one per line.
        assertEquals("Bouddha Amida\nBouddha Amida, présenté dans le parcours « Chefs-d'œuvre ».\nhttps://www.example.org/collections",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Cleared in place; the screen is rebuilt so the share reads the new value.
        AppContent.getInstance().getPOI(1).button_url = null; // a POI without a link shares its title and text
        poi.main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(16));
        Screens.idle(2);
        poi.tap(R.id.poi_button_share);
        assertEquals("Bouddha Amida\nBouddha Amida, présenté dans le parcours « Chefs-d'œuvre ».",
                shadowOf(poi.main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Each link form reaches its action (UrlManager), and the long text's links act. */
    @Test
    public void linksReachTheirActions() throws Exception {
        Poi poi = new Poi().open(1);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for the link handler and writes each method name, plus its
        // first argument when there is one, into calls; it returns null for every call.
        UrlInterface record = (UrlInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UrlInterface.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : " " + args[0])) ? null : null);
        for (String url : new String[]{"audio://main", "audio://fr/media21.wav", "video://media30.mp4", "poi://3", "poi://x", "map://main",
                "slideshow://main", "related://main", "transcript://main", "image://main", "skipintro://main", "https://www.example.org/",
                "https://www.example.org/#external_link", "other://x"}) {
            UrlManager.Companion.onUrlCall(poi.main, new URI(url), null, true, record);
        }
        // The same plain https link with the fourth argument false gives onLaunchExternalWebPage,
        // while with true it gave onStartDefaultAction; the #external_link form gives
        // onLaunchExternalWebPage either way.
        UrlManager.Companion.onUrlCall(poi.main, new URI("https://www.example.org/"), null, false, record);
        assertEquals("[onStartAudio null, onStartAudio fr/media21.wav, onStartVideo media30.mp4, onLaunchPoi 3, onLaunchMap, onLaunchSlideshow, onLaunchRelatedPois, "
                + "onLaunchTranscript, onStartMediaImage, onSkipIntroduction, onStartDefaultAction, onLaunchExternalWebPage, onStartDefaultAction, onLaunchExternalWebPage]", calls.toString());
        List<String> browser = new ArrayList<>();
        // Drains every started activity, so the order in which the pages were opened does not
        // matter.
        for (Intent i; (i = shadowOf(poi.main).getNextStartedActivity()) != null; ) browser.add(i.getAction() + " " + i.getDataString());
        assertTrue(browser.contains(Intent.ACTION_VIEW + " https://www.example.org/#external_link"));
        assertTrue(browser.contains(Intent.ACTION_VIEW + " https://www.example.org/"));

        TextView longText = poi.find(R.id.poi_short_text);
        // The long text's links are real spans in the text view, so they reach the dialer and the
        // media pager without the proxy.
        poi.tapLink(longText, "Appeler");
        Intent dial = shadowOf(poi.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+33100000000", dial.getAction() + " " + dial.getDataString());
        poi.tapLink(longText, "Images");
        assertTrue(poi.shown() instanceof MediaPagerFragment);
        // The links' own set has 2 images, unlike the 3 of the carousel POI.
        assertEquals("1 / 2", ((TextView) poi.find(R.id.media_pager_counter)).getText().toString());
        // The pager replaced the detail, so POI 1 is opened again for its last link.
        poi.open(1).tapLink(poi.find(R.id.poi_short_text), "Voir aussi");
        assertTrue(poi.shown() instanceof ListRelatedPOIFragment);
        assertTrue(poi.texts(), poi.texts().contains("Brûle-parfum|Chine, IIe siècle av. J.-C.|Paravent aux grues|"));
    }
}

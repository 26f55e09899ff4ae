/*
 * Builds and styles the detail page of one point of interest from a RestrictedTourPOI read from
 * the fragment arguments, for concrete page types to extend. The content path starts with
 * initContentViews: it resolves the POI, builds a UrlInterface for links inside formatted text,
 * then fills the image or image pager, the texts, the action buttons, the audio bar and the
 * previous/next bar. initDesign separately looks up a ClassStyleDescription and applies its
 * colours, fonts and layout rules. While the field audio plays, the player's progress callback
 * moves the seek bar, updates the remaining time and swaps the main image at slideshow timecodes
 * parsed from the POI extras. State shared across these steps includes restrictedTourPOI,
 * viewController, classStyleDescription, carouselType and the two audio players. onPause,
 * setUserVisibleHint and onDestroyView pause the audio and release view references.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fr.solrivo.smartguide.BuildConfig;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.dialog.SMADialog;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.player.SoundManagerView;
import fr.solrivo.smartguide.ui.dialogfragment.LongTextDialogFragment;
import fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment;
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.FormattedHtmlText;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;
import fr.solrivo.smartguide.utils.assets.audio.HeadsetManager;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.utils.sensors.ProximityWakeLock;
import fr.solrivo.smartguide.utils.urls.UrlInterface;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment will do the base of what POI types should have in common.
 *
 *  - audio progress bar
 *  - image
 *  - image carousel
 *  - buttons : map, slideshow, transcript, url, secondary url, favorite, share
 *
 */
public abstract class POIBaseFragment extends BaseFragment {

    /**
     * Tag used for the Android Log calls in this class.
     */
    private String TAG = "POIBaseFragment";

    /**** D E S I G N  AND CONTENT VALUES ****/

    protected View view;
    /**
     * Receives the poi_bkg style, either a colour or a drawable, in initDesignBackground.
     */
    protected View backgroundPOI;
    /**
     * Each of these is looked up in initContentValueButtons and hidden when the POI has nothing
     * for it to open; startAnimation pops in only the ones left visible.
     */
    protected Button btnMap, btnLongText, btnAdditionalImages, btnVideo, btnUrl, btnFavorite,btnShare, btnSecondaryUrl;
    /**
     * Listed among the buttons that startAnimation can animate, and cleared in onDestroyView.
     */
    public Button btnRelatedPoi;
    /**
     * Checked means playing: its listener in initAudio starts or pauses audioPlayer, and onPause,
     * setUserVisibleHint and toggleSoundButton keep the check state in step with the player.
     */
    protected ToggleButton btnAudio;
    protected FeatureCoverFlow coverflowGallery;
    protected LinearLayout volumeLayout;
    protected ConstraintLayout audioLayout;
    protected TextView timeAudio,titlePOI,subtitlePOI,shortTextPOI,dateTextPoi;
    protected SeekBar seekBar;
    /**
     * Shows the main photo; the slideshow timecodes in the progress callback replace its drawable
     * while the audio plays.
     */
    public ImageView imagePOI;
    /**
     * Used instead of imagePOI when carouselType is above zero; initContentValuePager fills it
     * with one MediaImageFragment per image.
     */
    protected SMAViewPager pagerImageGalleryPOI;

    /**
     * Created only when the app disables sound on speakers; the listeners read it only in that
     * same mode, because headphone state is checked there.
     */
    private HeadsetManager headsetManager;
    /**
     * Created only when speaker sound is allowed, and switched on only for the voice-call stream.
     */
    private ProximityWakeLock proximityWakeLock;
    /**
     * Exists only when the style flag display_volume_manager is true; onDestroyView tears it down.
     */
    private SoundManagerView soundManagerView;
    /**
     * Plays the first entry of audioList; its listener drives the seek bar, the remaining time and
     * the timed slideshow.
     */
    protected SMAAudioPlayer audioPlayer;
    /** The player of the last inline audio link (formatted text or page), paused with the view. */
    protected SMAAudioPlayer inlineAudioPlayer;

    /**REFERENCES TO THE APP SETTINGS */
    protected ViewControllerDescription viewController;
    /**
     * Style for this page, looked up in initDesign by class name; content methods that read it
     * check for null first.
     */
    public ClassStyleDescription classStyleDescription;
    /**
     * The POI being shown, with its tour index; set in initContentValueBundle and read by nearly
     * every other method.
     */
    public RestrictedTourPOI restrictedTourPOI;

    /** AUDIO AND PROGRESS BAR  **/
    protected List<Media> audioList;
    /**
     * Defaults for the seek bar look; initDesignAudio can overwrite them from the style, and
     * initAudio reads them when it builds the bar.
     */
    protected String FILE_PROGRESS_THUMB = "scrubber_control.png", COLOR_BACKGROUND_PROGRESS = "#555555", COLOR_PROGRESS = "#ffffff", COLOR_FILTER_PROGRESS_THUMB = "#ffffff";
    /** SETTINGS YES/NO **/
    protected boolean initFromMap=false;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    protected boolean isVisible =false;
    /**
     * Zero or less shows a single clickable image; above zero hides it and builds the image pager.
     * The value also goes into each pager page's view controller.
     */
    protected int carouselType=0;

    /**STATISTIQUE SETTINGS **/
    protected int timerCountSecondsForStatistics = 0;
    /**
     * Built in initContentValueBundle from the tour count: with 3 tours it becomes "FAV/12288".
     */
    private  String KEY=null;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_SHARE_REQUEST_CODE=40;


    /** LISTENER FOR CALLBACKS FROM FORMATTED TEXT LINKS **/
    UrlInterface urlInterface;

    /**
     * Maps a slideshow timecode in seconds to the media index to show from that time.
     */
    protected HashMap<Integer, Integer> slideShowAssociativeMap = new HashMap<>();
    /**
     * Timecodes in the order they appear in extras; the progress callback walks them by position
     * to find the next one.
     */
    protected ArrayList<Integer> slideShowTimecodes = new ArrayList<>();
    /**
     * Playback second after which the next slideshow image is shown; the seek bar listener resets
     * it after a seek.
     */
    protected  int nextTimecode=0;
    /**
     * Before this second the progress callback shows the main photo instead of a slideshow image.
     */
    protected int firstTimecode=0;

    /**
     * Reads the arguments first, since every later step reads restrictedTourPOI; when no POI can
     * be resolved it only logs the error and leaves the views unfilled.
     */
    @Override
    protected void initContentViews() {
        initContentValueBundle();// init the restrictedTourPOI object

        if (restrictedTourPOI != null) {

            // Built before the text steps because FormattedHtmlText receives this listener; links
            // in the short text and date call back into it.
            this.urlInterface = new UrlInterface() {

                @Override
                public void onStartAudio(String referenceName) {

                    // A non-null reference plays that file in its own player; a null one resumes
                    // the field player, without changing btnAudio's check state.
                    if (referenceName != null) {

                        // Inline audio links start their own player, separate from the field
                        // player. The seek bar, time label and play button do not follow it. A
                        // new link pauses the previous one. A null reference resumes the field
                        // player instead.
                        if (inlineAudioPlayer != null) inlineAudioPlayer.pause();
                        // The listener is empty, so nothing on screen follows this player; it is
                        // paused again in onDestroyView.
                        inlineAudioPlayer = new SMAAudioPlayer(assetManager, referenceName, new SMAAudioPlayerListener() {
                            @Override
                            public void onSongFinish(int duration) {

                            }

                            @Override
                            public void onSongProgress(int current, int duration) {

                            }
                        });
                        inlineAudioPlayer.start();

                    } else if (referenceName == null && audioPlayer != null) {
                        audioPlayer.start();
                    }

                }

                @Override
                public void onLaunchTranscript() {
                    launchLongText();
                }

                @Override
                public void onStartVideo(String referenceName) {

                    // A null reference opens the POI's main video if it has one; otherwise the
                    // reference is reduced to a plain file name first.
                    if (referenceName == null) {
                        if (restrictedTourPOI.mainVideo() != null) {
                            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename));
                        }
                    } else {
                        referenceName = referenceName
                                .replace(assetManager.getExternalPrivateStorageSuffix(),"")
                                .replace(assetManager.getExternalPublicStorageSuffix(),"")
                                .replace(assetManager.getAssetsSuffix(),"")
                                .replace(assetManager.getExtensionDirectory(),"")
                                .replace("file://","");

                                ((MainActivity) requireActivity()).replaceFragment(StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, referenceName));
                    }

                }

                @Override
                public void onStartMediaImage() {
                }

                @Override
                public void onStartDefaultAction() {
                    // NO DEFAULT ACTION FOR THE POI DETAIL PAGE
                }

                @Override
                public void onSkipIntroduction() {

                }

                @Override
                public void onLaunchMap() {

                    // Opens the map of the POI's tour, centred through the POI's tour and POI
                    // indexes.
                    Map map = AppContent.getInstance().getMap(AppContent.getInstance().getTour(restrictedTourPOI.tour_idx).map_idx);
                    ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMapViewController(getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));

                }

                @Override
                public void onLaunchSlideshow() {

                    ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMediaPagerViewController(getActivity()), restrictedTourPOI);

                }

                @Override
                public void onLaunchRelatedPois() {


                    // With no related POIs nothing happens; with one its page opens directly; with
                    // several a list of them opens.
                    if (restrictedTourPOI.related_pois_idx.size() > 0) {
                       if (restrictedTourPOI.related_pois_idx.size() == 1) {
                            POI poi = AppContent.getInstance().getPOI(restrictedTourPOI.related_pois_idx.get(0));

                            RestrictedTourPOI relatedTourPOI = null;

                           // A related POI with a map index takes the idx of the tour looked up
                           // from the current tour index; otherwise it reuses the current tour
                           // index as is.
                           if (poi.getMapIdx() != null) {
                               Tour tour = AppContent.getInstance().getTour(restrictedTourPOI.tour_idx);
                               relatedTourPOI = new RestrictedTourPOI(poi, tour.idx);
                             } else {
                               relatedTourPOI = new RestrictedTourPOI(poi, restrictedTourPOI.tour_idx);
                           }

                            ((MainActivity) getActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), relatedTourPOI.title, relatedTourPOI.player_type, relatedTourPOI.tour_idx, relatedTourPOI.idx));

                        } else {
                            ((MainActivity) getActivity()).replaceFragment(StructureManager.getListRelatedPOIViewController(getActivity(), restrictedTourPOI.tour_idx, restrictedTourPOI.title, restrictedTourPOI.related_pois_idx, 1));

                        }
                    }
                }

                // Opens the linked POI with tour index 0 rather than the current tour; only a
                // NumberFormatException is caught and logged.
                @Override
                public void onLaunchPoi(int poiidx) {
                    try {
                        POI poi = AppContent.getInstance().getPOI(poiidx);
                        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity().getApplicationContext(), poi.title, poi.player_type, 0, poi.idx));
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "Url parse exception : wrong format exception");
                    }
                }

                @Override
                public void onLaunchExternalWebPage() {

                }


            };


            // Order matters: the slideshow timecodes are parsed before audio starts, and
            // initContentValueImage sets carouselType before initContentValuePager reads it.
            initContentValueAudioSlideShow();
            initContentValueImage(view);
            initContentValuePager(view);

            titlePOI = view.findViewById(R.id.poi_title);
            if (titlePOI != null) {
                titlePOI.setText(restrictedTourPOI.title);
            }

            subtitlePOI = view.findViewById(R.id.poi_subtitle);
            if (subtitlePOI != null) {
                // An empty subtitle hides the view rather than leaving a blank line.
                if (!restrictedTourPOI.subtitle.isEmpty()) {
                    subtitlePOI.setText(restrictedTourPOI.subtitle);
                } else {
                    subtitlePOI.setVisibility(View.GONE);
                }
            }

            TextView dateText = view.findViewById(R.id.poi_date);
            if (dateText != null) {
                // The poi_date view shows the POI's short_text as formatted HTML, so its links go
                // to urlInterface; an empty text hides the view.
                if (!restrictedTourPOI.short_text.isEmpty()) {
                    dateText.setText(new FormattedHtmlText(requireActivity(), urlInterface).getFormattedHtmlText(restrictedTourPOI.short_text));
                } else {
                    dateText.setVisibility(View.GONE);
                }
            }

            // Texts come before the buttons, audio and bottom bar; each step looks up its own
            // views and hides them when the POI has no data for them.
            initContentValueShortText(view);
            initContentValueButtons(view);
            initAudio(view);
            initBottomBar(view);

        } else {
            Log.e(TAG, "Error initContentViews : restrictedTourPOI is null");
            Logger logger = LoggerFactory.getLogger(POIBaseFragment.class);
            logger.error("Error initContentViews : restrictedTourPOI is null");

        }

    }


    /**
     * Collects the visible buttons in a fixed order and pops each from zero scale to full size
     * with an overshoot, each one starting a step later than the one before.
     */
    protected void startAnimation() {
        List<Button> buttonList = new ArrayList<>();

        if (btnMap != null && btnMap.getVisibility() == View.VISIBLE) {
            buttonList.add(btnMap);
        }
        if (btnAdditionalImages != null && btnAdditionalImages.getVisibility() == View.VISIBLE) {
            buttonList.add(btnAdditionalImages);
        }
        if (btnLongText != null && btnLongText.getVisibility() == View.VISIBLE) {
            buttonList.add(btnLongText);
        }
        if (btnVideo != null && btnVideo.getVisibility() == View.VISIBLE) {
            buttonList.add(btnVideo);
        }
        if (btnRelatedPoi != null && btnRelatedPoi.getVisibility() == View.VISIBLE) {
            buttonList.add(btnRelatedPoi);
        }
        if (btnUrl != null && btnUrl.getVisibility() == View.VISIBLE) {
            buttonList.add(btnUrl);
        }
        if (btnFavorite != null && btnFavorite.getVisibility() == View.VISIBLE) {
            buttonList.add(btnFavorite);
        }
        if (btnShare != null && btnShare.getVisibility() == View.VISIBLE) {
            buttonList.add(btnShare);
        }

        if (btnSecondaryUrl != null && btnSecondaryUrl.getVisibility() == View.VISIBLE) { buttonList.add(btnSecondaryUrl); }
        // All timings derive from this base: with 300 ms each pop lasts 200 ms, and the delays are
        // 250, 350, 450 ms and so on.
        int baseAnimationTime = getResources().getInteger(R.integer.animation_base_time);

        // Starts at 1, so even the first button waits half the base time plus one step before it
        // grows.
        int n = 1;
        for (Button button : buttonList) {
            button.setScaleX(0);
            button.setScaleY(0);
            button.animate()
                    .setDuration(2*baseAnimationTime/3)
                    .setStartDelay(baseAnimationTime/2+n*baseAnimationTime/3)
                    .setInterpolator(new OvershootInterpolator())
                    .scaleX(1)
                    .scaleY(1)
                    .start();
            n++;
        }
    }


    /**
     * Builds the audio bar when the POI has a main audio or additional audios; otherwise the bar
     * is hidden and audioPlayer stays null.
     */
    protected void initAudio(final View view) {

        // Main audio first, then additional audios, so index 0 is the main audio whenever one
        // exists; only that first entry is played here.
        audioList = new ArrayList<>();

        // The bottom padding on the scroll view is added only for a main audio.
        if (restrictedTourPOI.mainAudio() != null) {
            // set scroll view padding
            view.findViewById(R.id.poi_scroll_view).setPadding(0, 0, 0, Utils.dpToPx(getContext(), 30f));
            audioList.add(restrictedTourPOI.mainAudio());
        }

        for (Media audio : restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio))
            audioList.add(audio);

        if (audioList.size() > 0) {
            audioLayout = view.findViewById(R.id.background_audio);
            if (audioLayout != null) {

                volumeLayout = audioLayout.findViewById(R.id.audio_volume_container);
                audioLayout.setVisibility(View.VISIBLE);
                // Volume keys control the music stream here; further down the player's own stream
                // type replaces this when speaker sound is allowed.
                requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);


                // The volume view is built only when the style holds true for
                // display_volume_manager; an absent key leaves soundManagerView null.
                if (classStyleDescription != null && classStyleDescription.getDescription(getString(R.string.display_volume_manager)) != null && (Boolean)classStyleDescription.getDescription(getString(R.string.display_volume_manager))) {
                    soundManagerView = new SoundManagerView(requireContext(), assetManager, view.findViewById(R.id.volume_button));
                    soundManagerView.init();
                }

                btnAudio = view.findViewById(R.id.btn_sound);

                if (btnAudio != null && audioList.size() > 0) {

                    btnAudio.setTextOn("");
                    btnAudio.setTextOff("");
                    btnAudio.setText("");

                    // In the main session the first audio filename gets the saved locale as a
                    // folder prefix. With locale "fr", "audio.mp3" becomes "fr/audio.mp3". The
                    // startsWith() check stops a second pass from prefixing it again. This edits the
                    // Media object held in audioList.
                    if (appSessionIdx == MainApp.mainSessionIdx){
                        String audioName = audioList.get(0).filename;
                        String shared_pref_locale = SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0]);
                        if (!audioName.startsWith(shared_pref_locale + "/"))
                            audioList.get(0).filename  = shared_pref_locale + "/" + audioName;
                    }

                    // The listener's callbacks use the views found lazily below, so they keep
                    // working whether or not those lookups have already run.
                    audioPlayer = assetManager.getAudioPlayer(audioList.get(0).filename, getActivity().getApplicationContext(), new SMAAudioPlayerListener() {

                        @Override
                        public void onSongProgress(int current, int duration) {

                            // Looked up on first use because the callback can run before the seek
                            // bar field is set.
                            if (seekBar == null) seekBar = view.findViewById(R.id.seek_bar_sound);

                            if (seekBar != null) {
                                // setMax is called only when the duration changes, and the
                                // progress value is in milliseconds like the duration.
                                if (seekBar.getMax() != duration) {
                                    seekBar.setMax(duration);
                                }
                                seekBar.setProgress(current);

                            }

                            // With speaker sound disabled, playback stops and the button unchecks
                            // as soon as no headset is connected; headsetManager exists in this
                            // mode, so the call is reachable only when it is set.
                            if (AppStructure.getInstance().getDisableSpeakersSound() && !headsetManager.isHeadsetConnected() && audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                                if (btnAudio != null) btnAudio.setChecked(false);
                            }

                            if (timeAudio == null) timeAudio = view.findViewById(R.id.time_remaining);

                            if (timeAudio != null) {
                                // Shows duration minus current: 90000 ms long at 30000 ms played
                                // shows what remains of 60000 ms.
                                timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(duration - current));
                            }

                            timerCountSecondsForStatistics += 1;
                            // Integer division drops the fraction, so 12500 ms counts as second
                            // 12.
                            int currentDurationSeconds = current / 1000;

                            if (!slideShowAssociativeMap.isEmpty() && !slideShowTimecodes.isEmpty()) {

                                // Timecode example: extras "slideshow,101:5,102:12" give timecodes
                                // [5,12]. Up to second 4 the main photo is shown; nothing changes
                                // at second 5.
                                if (currentDurationSeconds < firstTimecode)
                                    imagePOI.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(restrictedTourPOI.mainPhoto().filename, 1, assetManager)));

                                // Continuing the example: at second 6 media 101 is shown and
                                // nextTimecode becomes 12; at second 13 media 102 is shown and,
                                // with no later timecode, nextTimecode stays 12 so 102 remains.
                                if (currentDurationSeconds > nextTimecode) {
                                    Media mediaToDisplay = AppContent.getInstance().getMedia(slideShowAssociativeMap.get(nextTimecode));
                                    imagePOI.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(mediaToDisplay.filename, 1, assetManager)));
                                    int arrayPosition = slideShowTimecodes.indexOf(nextTimecode) + 1;
                                    if (arrayPosition < slideShowTimecodes.size())
                                        nextTimecode = slideShowTimecodes.get(arrayPosition);
                                }
                            }


                        }

                        @Override
                        public void onSongFinish(int duration) {

                        }
                    });

                    btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PLAY));

                    // Checking the button starts playback and unchecking pauses it; calls to
                    // setChecked inside this listener run it again with the new state.
                    btnAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {

                            // Check for disable speaker sound
                            if (AppStructure.getInstance().getDisableSpeakersSound() && !headsetManager.isHeadsetConnected()) {

                                // Blocked case: speakers are disabled and no headset is connected,
                                // so the player is stopped, the button unchecked and a one-button
                                // dialog shown.
                                if (audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                }
                                // Unchecking runs the else branch of this listener again, which
                                // unregisters the noisy listener and pauses the player.
                                btnAudio.setChecked(false);
                                new SMADialog(getContext()).setCustomlayout(R.layout.dialog_1_button, new SMADialog.LayoutInflaterCallBack() {
                                    @Override
                                    public void layoutInflated(SMADialog dialog, View view) {
                                        // Inflation view completed, initialize view elements here

                                        TextView title = view.findViewById(R.id.dialogTitle);
                                        title.setText(R.string.disable_speaker_message);

                                        TextView text = view.findViewById(R.id.dialogText);
                                        text.setText("");

                                        Button negativeButton = view.findViewById(R.id.btnNegative);
                                        negativeButton.setText(R.string.disable_speaker_ok);
                                        negativeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {dialog.cancel();}
                                        });


                                    }
                                }).show();
                            } else {
                                // While playing with speakers disabled, the noisy event unchecks
                                // the button, and the unchecked branch then pauses the audio.
                                if (AppStructure.getInstance().getDisableSpeakersSound()) {
                                    headsetManager.registerNoisyListener(new HeadsetManager.HeadSetListener() {
                                        @Override
                                        public void onNoisy() {
                                            btnAudio.setChecked(false);
                                        }
                                    });
                                }

                                // Starts playback, then re-syncs the toggle with isPlaying; if the
                                // player is not playing yet, that sync unchecks the button and the
                                // pause branch runs.
                                audioPlayer.start();
                                btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PAUSE));

                                toggleSoundButton();
                                if (restrictedTourPOI.mainAudio() != null) {
                                    // Analytics report only the main audio, even when the first
                                    // list entry is an additional audio.
                                    AnalyticsUtils.get().sendMediaOpen("" + restrictedTourPOI.mainAudio().idx, "audio");
                                }
                            }

                        } else {

                            // Undoes the noisy listener that the checked branch registered in this
                            // mode.
                            if (AppStructure.getInstance().getDisableSpeakersSound()) {
                                headsetManager.unregisterNoisyListener();
                            }
                            audioPlayer.pause();

                            btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PLAY));
                            toggleSoundButton();
                        }
                    });

                    // The two modes are exclusive: a headset manager for disabled speakers,
                    // otherwise a proximity wake lock and the player's stream type for the volume
                    // keys.
                    if (AppStructure.getInstance().getDisableSpeakersSound()) {
                        headsetManager = new HeadsetManager(requireContext());
                    } else {
                        proximityWakeLock = new ProximityWakeLock(requireContext());
                        requireActivity().setVolumeControlStream(audioPlayer.streamType != null ? audioPlayer.streamType : AudioManager.STREAM_MUSIC);
                        if (soundManagerView != null)
                            soundManagerView.setStreamType(audioPlayer.streamType != null ? audioPlayer.streamType : AudioManager.STREAM_MUSIC);
                        // The proximity wake lock is enabled only for the voice-call stream;
                        // onPause disables it.
                        if (audioPlayer.streamType != null && audioPlayer.streamType == AudioManager.STREAM_VOICE_CALL)
                            proximityWakeLock.enableProximityWakeLock();
                    }
                }

                // init time bar
                seekBar = view.findViewById(R.id.seek_bar_sound);
                // This bar, the thumb and the time label are set up whenever the audio layout
                // exists, outside the btn_sound check above.
                seekBar.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_BAR));
                // Colours come from the COLOR_ fields, so style values set by initDesignAudio
                // apply only if it ran before this point.
                seekBar.setProgressDrawable(assetManager.getLayerDrawable().backgroundProgressColor(COLOR_BACKGROUND_PROGRESS).progressColor(COLOR_PROGRESS).getLayer());
                seekBar.setVisibility(View.VISIBLE);

                // define custom progress thumb depending on DPI/Density of device
                float currentDp = Utils.getDp(getActivity().getApplicationContext());

                // Density factor chosen by screen density: up to 1.5 gives 1, up to 2.5 gives 3,
                // above gives 4; a device at 2.0 uses 3.
                if (assetManager.getDrawable(FILE_PROGRESS_THUMB) != null) {

                    SMADrawable thumb;
                    if (currentDp <=1.5) {
                        thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).density(1);
                    } else if (currentDp <=2.5) {
                        thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).density(3);
                    } else {
                        thumb =  assetManager.getDrawable(FILE_PROGRESS_THUMB).density(4);
                    }
                    seekBar.setThumb(thumb);
                }

                // seek the audio and update the next slideshow timecode when the user releases the thumb
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // Seeks only on release, so dragging does not seek the player on every
                        // change.
                        audioPlayer.seekTo(bar.getProgress());


                        // Picks the first timecode after the released second: with [5,12],
                        // releasing at 8000 ms sets nextTimecode to 12. If none is later, it keeps
                        // its value.
                        for (Integer timecode : slideShowTimecodes) {

                            if (timecode > (bar.getProgress()/1000)) {
                                nextTimecode = timecode;
                                break;
                            }
                        }

                    }
                });

                timeAudio = view.findViewById(R.id.time_remaining);
                // Before playback the label shows the whole length of the audio as remaining.
                timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));
            }


        } else {
            audioLayout = view.findViewById(R.id.background_audio);
            if (audioLayout != null) {
                // No audio at all hides the bar, and audioPlayer is never created.
                audioLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the toggle to the player's real state; requires audioPlayer to exist whenever btnAudio
     * does.
     */
    protected void toggleSoundButton() {
        if (btnAudio == null) return;

        if (audioPlayer.isPlaying() ) {
            btnAudio.setChecked(true);
        } else {
            btnAudio.setChecked(false);
        }
    }

    /**
     * The given class name is tried first, then this fragment's runtime class name; the design
     * steps run only when a style was found, since they read it without null checks.
     */
    @Override
    protected void initDesign(String className) {
        if (AppStructure.getInstance() != null) {

            classStyleDescription = AppStructure.getInstance().getClassStyleDescription(className);

            if (classStyleDescription == null) {
                classStyleDescription = AppStructure.getInstance().getClassStyleDescription(getClass().getName());
            }

            if(classStyleDescription!=null) {

                initDesignImage(view);
                initDesignShortText(view);
                initDesignBackground(view);
                initDesignButtons(view);
                initDesignAudio(view);
                initDesignBottomBar(view);



            }

        }
    }

    /**** D E S I G N ****/
    protected void initDesignAudio(View view) {

        // Each key overrides its default only when present; values are hex colour strings and a
        // thumb file name.
        if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar)) != null) {
            COLOR_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar));
        }

        if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background)) != null) {
            COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background));
        }

        if (classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb)) != null) {
            COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb));
        }

        if (classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb)) != null) {
            FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb));
        }

        timeAudio = view.findViewById(R.id.time_remaining);

        if (timeAudio != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining)) != null) {
                timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining))));
            }
        }

        audioLayout = view.findViewById(R.id.background_audio);
        if (audioLayout != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {
                // A value starting with "#" is a colour; any other value is taken as a drawable
                // file name.
                if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)).toString().startsWith("#")) {
                    audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                } else {
                    audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                }
            }
        }

        btnAudio = view.findViewById(R.id.btn_sound);

        if (btnAudio != null) {
            // The checked state shows the pause image and the unchecked state the play image,
            // matching btnAudio's meaning of checked as playing.
            btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        }

    }

    protected void initDesignBackground(View view) {

        backgroundPOI = view.findViewById(R.id.poi_background);

        // Same rule as the audio background: a "#" value is a colour, any other is a drawable.
        if (classStyleDescription.getDescription(resourceString(R.string.poi_bkg)) != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_bkg)).toString().startsWith("#")) {
                backgroundPOI.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_bkg))));
            } else {
                backgroundPOI.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_bkg))));
            }
        }
    }

    protected void initDesignBottomBar(View view) {
        LinearLayout bottomBar = view.findViewById(R.id.poi_bottom_bar);
        if (bottomBar != null) {

            // Only values starting with "#" are applied, and the text colour applies only when
            // both titles exist.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_background)) != null && classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_background)).toString().startsWith("#")) {
                bottomBar.setBackgroundColor(Color.parseColor(classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_background)).toString()));
            }

            TextView previousTitle = view.findViewById(R.id.previous_poi_title);
            TextView nextTitle = view.findViewById(R.id.next_poi_title);

            if (previousTitle != null && nextTitle != null && classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_text_color)) != null && classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_text_color)).toString().startsWith("#")) {
                previousTitle.setTextColor(Color.parseColor(classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_text_color)).toString()));
                nextTitle.setTextColor(Color.parseColor(classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_text_color)).toString()));

            }

            ImageView arrowPrevious = view.findViewById(R.id.previous_poi_arrow);

            if (arrowPrevious != null) {
                Glide.with(getActivity()).load(assetManager.getDrawable("ic_previous_arrow.png")).into(arrowPrevious);
            }

            ImageView arrowNext = view.findViewById(R.id.next_poi_arrow);
            if (arrowNext != null) {
                Glide.with(getActivity()).load(assetManager.getDrawable("ic_next_arrow.png")).into(arrowNext);
            }

            // Only an explicit false hides the previous and next images; an absent key keeps them.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_display_image)) != null && !(Boolean) classStyleDescription.getDescription(resourceString(R.string.poi_bottom_bar_display_image))) {
                ImageView previousImage = view.findViewById(R.id.previous_poi_image);
                if (previousImage != null) {
                    previousImage.setVisibility(View.GONE);
                }
                ImageView nextImage = view.findViewById(R.id.next_poi_image);
                if (nextImage != null) {
                    nextImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When the overlap flag is true, the image container ends where the button container starts;
     * otherwise it stretches to the parent's end. The cast needs the container's parent to be a
     * RelativeLayout.
     */
    protected void initDesignButtons(View view) {

        ConstraintLayout imageContainer = view.findViewById(R.id.poi_image_container);

        if (imageContainer != null) {
            RelativeLayout.LayoutParams imageContainerLayoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();

            if (classStyleDescription.getDescription(resourceString(R.string.poi_disable_button_overlap)) != null && (Boolean) classStyleDescription.getDescription(resourceString(R.string.poi_disable_button_overlap))) {
                if (view.findViewById(R.id.button_container) != null) {
                    imageContainerLayoutParams.addRule(RelativeLayout.START_OF, R.id.button_container);
                    imageContainer.setLayoutParams(imageContainerLayoutParams);
                }
            } else {
                imageContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                imageContainer.setLayoutParams(imageContainerLayoutParams);
            }
        }

    }

    protected void initDesignImage(View view) {

        imagePOI = view.findViewById(R.id.poi_image);

        // Scale type codes: 1 gives FIT_CENTER, 2 gives FIT_START, and 0, any other value or an
        // absent key give CENTER_CROP.
        if (imagePOI != null && classStyleDescription.getDescription(resourceString(R.string.poi_int_image_scale_type)) != null) {
            int scaleType = (Integer) classStyleDescription.getDescription(resourceString(R.string.poi_int_image_scale_type));
            switch (scaleType) {
                case 0 :
                    imagePOI.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1 :
                    imagePOI.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2 :
                    imagePOI.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                default:
                    imagePOI.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }

        } else if (imagePOI != null && classStyleDescription.getDescription(resourceString(R.string.poi_int_image_scale_type)) == null) {
            imagePOI.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    protected void initDesignShortText(View view) {

        shortTextPOI = view.findViewById(R.id.poi_short_text);

        if (shortTextPOI != null) {
            // The session text font applies to the short text view unless it is empty; a missing
            // size falls back to 16.
            if (appSession != null && !appSession.TEXT_FONT.isEmpty()) {
                shortTextPOI.setTypeface(assetManager.getTypeFace(appSession.TEXT_FONT));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_text_color)) != null) {
                shortTextPOI.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_text_color))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_text_size)) != null) {
                shortTextPOI.setTextSize(Utils.getCorrectedDefaultFontSize((Integer) classStyleDescription.getDescription(resourceString(R.string.poi_text_size))));
            } else {
                shortTextPOI.setTextSize(Utils.getCorrectedDefaultFontSize(16));
            }

        }

        // The date view takes the short text style keys, with a default size of 14.
        dateTextPoi = view.findViewById(R.id.poi_date);
        if (dateTextPoi != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text)) != null && !classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text)).equals("")) {
                dateTextPoi.setTypeface(assetManager.getTypeFace((String) classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text))));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_short_text)) != null) {
                dateTextPoi.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_short_text))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_size_short_text)) != null) {
                dateTextPoi.setTextSize(Utils.getCorrectedDefaultFontSize((Integer) classStyleDescription.getDescription(resourceString(R.string.poi_size_short_text))));
            } else {
                dateTextPoi.setTextSize(Utils.getCorrectedDefaultFontSize(14));
            }
        }

    }

    /**
     * Styles the title; initDesign does not call it, so subclasses must. A global title font,
     * applied last, replaces the POI title font.
     */
    protected void initDesignTitle(View view) {
        titlePOI = view.findViewById(R.id.poi_title);
        if (titlePOI != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_font_title)) != null && !classStyleDescription.getDescription(resourceString(R.string.poi_font_title)).equals("")) {
                titlePOI.setTypeface(assetManager.getTypeFace((String) classStyleDescription.getDescription(resourceString(R.string.poi_font_title))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_title)) != null) {
                titlePOI.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_title))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_size_title)) != null) {
                titlePOI.setTextSize(Utils.getCorrectedTitleFontSize((Integer) classStyleDescription.getDescription(resourceString(R.string.poi_size_title))));
            } else {
                titlePOI.setTextSize(Utils.getCorrectedTitleFontSize(16));
            }


            if (classStyleDescription.getDescription(resourceString(R.string.app_global_title_font)) != null) {
                String fontName = (String) classStyleDescription.getDescription(resourceString(R.string.app_global_title_font));
                titlePOI.setTypeface(assetManager.getTypeFace(fontName));
            }
        }
    }


    /**** C O N T E N T  V A L U E S ***/

    protected void initContentValueAudioSlideShow() {
        // Parses extras such as "slideshow,101:5,102:12": the first item must be exactly
        // "slideshow", and each later "media:seconds" pair with digits on both sides is kept;
        // other pairs are skipped.
        if (restrictedTourPOI.extras != null) {

            String[] extras = (restrictedTourPOI.extras).split(",");
            slideShowAssociativeMap = new HashMap<>();

            // The map and list are rebuilt here, but nextTimecode and firstTimecode are not reset
            // before parsing.
            slideShowTimecodes = new ArrayList<>();
            if (extras[0].equals("slideshow")) {

                for (String element : extras) {
                    if (!element.equals("slideshow")) {
                        String[] slideShowCoupleTimeCode = element.split(":");
                        if (slideShowCoupleTimeCode[0].matches("[0-9]+") && slideShowCoupleTimeCode[1].matches("[0-9]+")) {
                            slideShowTimecodes.add(Integer.valueOf(slideShowCoupleTimeCode[1]));
                            // A repeated timecode appears twice in the list, while the map keeps
                            // the media of the last pair.
                            slideShowAssociativeMap.put(Integer.valueOf(slideShowCoupleTimeCode[1]), Integer.valueOf(slideShowCoupleTimeCode[0]));

                            // Both fields take the first valid timecode that is not zero: with
                            // "101:0,102:12" the pair at 0 leaves them at 0, and the next pair
                            // sets both to 12.
                            if (nextTimecode==0)nextTimecode=Integer.valueOf(slideShowCoupleTimeCode[1]);
                            if (firstTimecode==0)firstTimecode=Integer.valueOf(slideShowCoupleTimeCode[1]);
                        }
                    }

                }


            }


        }
    }

    protected void initContentValueBundle() {
        // KEY depends only on the number of tours, not on this POI.
        KEY="FAV/"+(AppContent.getInstance().getTours().size()* 4096);
        // Here we have getArguments for POI and Tour


        Bundle arguments = getArguments();
        // A serialized RestrictedTourPOI in the arguments wins; otherwise one is built from the
        // POI and tour indexes in the view controller.
        if (arguments != null) {
            restrictedTourPOI = (RestrictedTourPOI) arguments.getSerializable("extra_restricted_tour_poi");
            viewController = (ViewControllerDescription) arguments.getSerializable("extra_view_controller");

            if (restrictedTourPOI == null) {

                int tour_idx = 0, poi_idx = 0;
                // The global_tour_idx key is preferred; global_tour is the fallback.
                if (viewController.getDescription(getString(R.string.global_tour_idx)) != null)
                    tour_idx = (Integer) viewController.getDescription(getString(R.string.global_tour_idx));
                else
                    tour_idx = (Integer) viewController.getDescription(getString(R.string.global_tour));

                poi_idx = (Integer) viewController.getDescription(getString(R.string.poi_poi_idx));

                POI poi = AppContent.getInstance().getPOI(poi_idx);
                restrictedTourPOI = new RestrictedTourPOI(poi, tour_idx);
            }

        }

    }

    /**
     * Sets up every action button; the POI's data decides visibility, and each button is skipped
     * when its layout has no such view.
     */
    protected void initContentValueButtons(View view) {

        // BUTTON LAUNCH SLIDE SHOW VIEW
        btnAdditionalImages = view.findViewById(R.id.poi_button_additional_media);
        if (btnAdditionalImages != null) {
            // Shown when there are additional medias, unless the style's poi_display_slideshow is
            // true.
            if (restrictedTourPOI.additionalMediasCount() > 0) {
                if(classStyleDescription!=null&&classStyleDescription.getDescription(getString(R.string.poi_display_slideshow))!=null&&(Boolean)classStyleDescription.getDescription(getString(R.string.poi_display_slideshow))){
                    btnAdditionalImages.setVisibility(View.GONE);
                }else{
                    btnAdditionalImages.setBackground(Utils.getIconStateList("player_slideshow.png", "", assetManager));
                    btnAdditionalImages.setVisibility(View.VISIBLE);

                    btnAdditionalImages.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_GALLERY));
                    btnAdditionalImages.setOnClickListener(v -> {
                        // Replace Fragment
                        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMediaPagerViewController(requireActivity().getApplicationContext()), restrictedTourPOI);

                    });

                }

            } else {
                btnAdditionalImages.setVisibility(View.GONE);
            }
        }

        // BUTTON LAUNCH MAP
        btnMap = view.findViewById(R.id.poi_button_map);
        // Needs viewController to be set; the flag hides the map button when the page was opened
        // from the map.
        if (viewController.getDescription("initFromMap") != null) {
            initFromMap = (Boolean) (viewController.getDescription("initFromMap"));
        }

        if (btnMap != null) {
            // The map button needs map points, a page not opened from the map, and both the tour
            // and its map found in AppContent.
            if (restrictedTourPOI.map_points.size() > 0 && !initFromMap) {
                if (AppContent.getInstance().getTour(restrictedTourPOI.tour_idx) != null && AppContent.getInstance().getMap(AppContent.getInstance().getTour(restrictedTourPOI.tour_idx).map_idx) != null) {
                    final Map map = AppContent.getInstance().getMap(AppContent.getInstance().getTour(restrictedTourPOI.tour_idx).map_idx);
                    btnMap.setBackground(Utils.getIconStateList("player_map.png", "", assetManager));
                    btnMap.setVisibility(View.VISIBLE);
                    btnMap.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_MAP));

                    btnMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMapViewController(getActivity().getApplicationContext(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                        }
                    });

                } else {
                    btnMap.setVisibility(View.GONE);
                }
            } else {
                btnMap.setVisibility(View.GONE);
            }
        }

        // BUTTON LONG TEXT
        btnLongText = view.findViewById(R.id.poi_button_long_text);

        if (btnLongText != null) {
            // Shown only for a non-empty long text, which opens in the dialog from launchLongText.
            if (restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0) {
                btnLongText.setBackground(Utils.getIconStateList("player_transcript.png", "", assetManager));
                btnLongText.setVisibility(View.VISIBLE);
                btnLongText.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_TRANSCRIPT));
                btnLongText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        launchLongText();
                    }
                });
            } else {
                btnLongText.setVisibility(View.GONE);
            }
        }



        // BUTTON URL (PLUS INFO)

        btnUrl = view.findViewById(R.id.poi_button_url);
        RelativeLayout knowMoreView = view.findViewById(R.id.know_more_button);
        if (btnUrl != null && knowMoreView != null) {
            // The "know more" area and btnUrl do the same thing; both are shown or hidden
            // together.
            if (restrictedTourPOI.button_url != null && restrictedTourPOI.button_url.length() > 0) {
                btnUrl.setBackground(Utils.getIconStateList("player_generic.png", "", assetManager));
                knowMoreView.setVisibility(View.VISIBLE);

                knowMoreView.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_ADDITIONAL_URL));
                btnUrl.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_ADDITIONAL_URL));

                btnUrl.setOnClickListener(v -> {
                    AnalyticsUtils.get().sendUrlOpen(restrictedTourPOI.button_url);

                    // URLs containing any of these substrings open outside the app through
                    // ACTION_VIEW; all others open in the in-app web view controller.
                    if (restrictedTourPOI.button_url.contains("youtube") || restrictedTourPOI.button_url.contains("medias") || restrictedTourPOI.button_url.contains("export/player") || restrictedTourPOI.button_url.contains("dailymotion") || restrictedTourPOI.button_url.contains("vimeo") || restrictedTourPOI.button_url.contains("spotify") || restrictedTourPOI.button_url.contains("play.google.com")) {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(restrictedTourPOI.button_url));
                        startActivity(launchBrowser);
                    } else {
                        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getWebViewController(getActivity().getApplicationContext(), restrictedTourPOI.button_url, restrictedTourPOI.title, true));
                    }


                });
                knowMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.get().sendUrlOpen(restrictedTourPOI.button_url);

                        if (restrictedTourPOI.button_url.contains("youtube") || restrictedTourPOI.button_url.contains("medias") || restrictedTourPOI.button_url.contains("export/player") || restrictedTourPOI.button_url.contains("dailymotion") || restrictedTourPOI.button_url.contains("vimeo") || restrictedTourPOI.button_url.contains("spotify") || restrictedTourPOI.button_url.contains("play.google.com")) {
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(restrictedTourPOI.button_url));
                            startActivity(launchBrowser);
                        } else {

                            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getWebViewController(getActivity().getApplicationContext(), restrictedTourPOI.button_url, restrictedTourPOI.title, true));
                        }
                    }
                });

            } else {
                btnUrl.setVisibility(View.GONE);
                knowMoreView.setVisibility(View.GONE);

            }
        }

        btnSecondaryUrl = view.findViewById(R.id.poi_button_secondary_url);
        if (btnSecondaryUrl != null) {
            // The secondary URL follows the same routing rule as the primary one.
            if (restrictedTourPOI.button_url_2 != null && restrictedTourPOI.button_url_2.length() > 0) {
                btnSecondaryUrl.setBackground(Utils.getIconStateList("player_secondary_url.png", "", assetManager));
                btnSecondaryUrl.setVisibility(View.VISIBLE);
                btnSecondaryUrl.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_ADDITIONAL_URL));
                btnSecondaryUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.get().sendUrlOpen(restrictedTourPOI.button_url_2);

                        if (restrictedTourPOI.button_url_2.contains("youtube") || restrictedTourPOI.button_url_2.contains("medias") || restrictedTourPOI.button_url_2.contains("export/player") || restrictedTourPOI.button_url_2.contains("dailymotion") || restrictedTourPOI.button_url_2.contains("vimeo") || restrictedTourPOI.button_url_2.contains("spotify") || restrictedTourPOI.button_url_2.contains("play.google.com")) {
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(restrictedTourPOI.button_url_2));
                            startActivity(launchBrowser);
                        } else {
                            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getWebViewController(getActivity().getApplicationContext(), restrictedTourPOI.button_url_2, restrictedTourPOI.title, true));
                        }
                    }
                });

            } else {
                btnSecondaryUrl.setVisibility(View.GONE);
            }
        }


        // BUTTON FAVORITES
        btnFavorite = view.findViewById(R.id.poi_button_favorite);

        if (btnFavorite != null) {
            // Favourites are keyed by "tour:poi", so POI 17 in tour 3 is "3:17"; the same POI in
            // another tour is a separate favourite.
            if (Favorites.isPoiFavorite(getActivity().getApplicationContext(), restrictedTourPOI.tour_idx + ":" + restrictedTourPOI.idx)) {
                btnFavorite.setBackground(Utils.getIconStateList("player_bookmark_selected.png", "", assetManager));
            } else {
                btnFavorite.setBackground(Utils.getIconStateList("player_bookmark.png", "", assetManager));
            }

            // The button's icon is set even when favourites are disabled and the button is hidden.
            if (!AppStructure.getInstance().isFavoritesEnabled()) {
                btnFavorite.setVisibility(View.GONE);
            } else {
                btnFavorite.setVisibility(View.VISIBLE);
            }

            String addPoiFavoriteLabel = "Add the POI to favorites";
            btnFavorite.setContentDescription(addPoiFavoriteLabel);
            // Each click reads the stored state again and flips it, so the icon follows the stored
            // favourite rather than a local flag.
            btnFavorite.setOnClickListener(v -> {
                if (Favorites.isPoiFavorite(getActivity().getApplicationContext(), restrictedTourPOI.tour_idx + ":" + restrictedTourPOI.idx)) {
                    Favorites.removePoiAsFavorite(getActivity().getApplicationContext(), restrictedTourPOI.tour_idx + ":" + restrictedTourPOI.idx);
                    btnFavorite.setBackground(Utils.getIconStateList("player_bookmark.png", "", assetManager));
                } else {
                    Favorites.addPoiAsFavorite(getActivity().getApplicationContext(), restrictedTourPOI.tour_idx + ":" + restrictedTourPOI.idx);
                    btnFavorite.setBackground(Utils.getIconStateList("player_bookmark_selected.png", "", assetManager));
                }
            });
        }

        FragmentContainer relatedPOIFragmentContainer =  view.findViewById(R.id.related_poi_fragment_container);
        if (relatedPOIFragmentContainer != null) {

            // remove related POIs whose title is empty, starts with "hidden" or starts with "["
            ArrayList<Integer> relatedPOIsToRemove = new ArrayList<>();
            for(Integer i : restrictedTourPOI.related_pois_idx){
                POI poi = AppContent.getInstance().getPOI(i);
                // POIs not found in AppContent are kept in the list.
                if(poi != null && (poi.title.startsWith("hidden") || poi.title.isEmpty() || poi.title.startsWith("["))) {
                    relatedPOIsToRemove.add(i);
                }
            }

            for(Integer i : relatedPOIsToRemove){
                // i is an Integer, so this removes the matching value rather than the item at that
                // position.
                restrictedTourPOI.related_pois_idx.remove(i);
            }

            // The remaining related POIs are shown in a child fragment inside this page; with
            // none, the related section and its separator are hidden.
            if (restrictedTourPOI.related_pois_idx.size() > 0) {
                Fragment listRelatedFragment = new ListRelatedPOIFragment();
                Bundle args = new Bundle();
                args.putSerializable("extra_view_controller", StructureManager.getListRelatedPOIViewController(getActivity().getApplicationContext(), restrictedTourPOI.tour_idx, "", restrictedTourPOI.related_pois_idx, 11));
                args.putInt("extra_app_session_idx", appSessionIdx);
                listRelatedFragment.setArguments(args);
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                        trans.add(R.id.related_poi_fragment_container, listRelatedFragment).commit();
            } else {
                    view.findViewById(R.id.know_more_view).setVisibility(View.GONE);
                    View relatedPoisSeparator = view.findViewById(R.id.related_poi_content_separator);
                    if (relatedPoisSeparator != null) {
                        relatedPoisSeparator.setVisibility(View.GONE);
                    }
                    relatedPOIFragmentContainer.setVisibility(View.GONE);
                }
        }

        ImageView zoomImage = view.findViewById(R.id.zoom_image);
        if(zoomImage!=null){
            zoomImage.setImageDrawable(assetManager.getDrawable("picto_zoom.png"));
        }

        btnShare = view.findViewById(R.id.poi_button_share);
        if(btnShare!=null){
            btnShare.setBackground(Utils.getIconStateList("player_share.png", "", assetManager));
            btnShare.setOnClickListener(v -> {
                // From Android M the read storage permission is checked at run time; share runs
                // now if granted, or after onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (getContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_SHARE_REQUEST_CODE);

                    } else {
                        share();
                    }
                }else{
                    share();
                }
            });
        }



    }

    protected void initContentValueImage(View view) {

        // carouselType is read here, so initContentValuePager depends on this method running
        // first.
        if(classStyleDescription!=null){
            if (classStyleDescription.getDescription(getString(R.string.poi_int_carousel_type)) != null) {
                carouselType = (int) classStyleDescription.getDescription(getString(R.string.poi_int_carousel_type));
            }
        }

        imagePOI = view.findViewById(R.id.poi_image);

        if (imagePOI != null && restrictedTourPOI.mainPhoto() != null) {


            // The same loaded drawable feeds both the main image and the know-more image.
            final SMADrawable imagePoiMeta = assetManager.getDrawable(Utils.getImageNameToLoad(restrictedTourPOI.mainPhoto().filename, 3, assetManager));

            ImageView imagePoiKnowMore = view.findViewById(R.id.poi_image_know_more);
            if (imagePoiKnowMore != null) imagePoiKnowMore.setImageDrawable(imagePoiMeta);


            // A zero carousel type shows one image that opens the full-screen image view on click;
            // a positive one hides it so the pager takes its place.
            if (carouselType < 1) {
                Glide.with(getActivity().getApplicationContext()).load(imagePoiMeta).into(imagePOI);
                imagePOI.setOnClickListener(v -> {
                    AnalyticsUtils.get().sendMediaOpen("" + restrictedTourPOI.mainPhoto().idx, "image");
                    ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMediaImageViewController(getActivity().getApplicationContext(), restrictedTourPOI.title, restrictedTourPOI.mainPhoto().idx));
                });
            } else{
                imagePOI.setVisibility(View.GONE);
            }
        }
    }

    protected void initContentValuePager(View view) {

        // IF The pager exists and the carousel is activated
        pagerImageGalleryPOI = view.findViewById(R.id.poi_pager);
        // The pager is built only when it exists, the carousel is on and the pager is not yet
        // visible; once built it is visible, which blocks a second build.
        if (pagerImageGalleryPOI != null && carouselType >0 && pagerImageGalleryPOI.getVisibility() != View.VISIBLE) {
            if (imagePOI != null) imagePOI.setVisibility(View.GONE);
            pagerImageGalleryPOI.setVisibility(View.VISIBLE);

            List<Fragment> fragments = new ArrayList<>();
            List<Media.MediaRole> mediaRoles = new ArrayList<>();

            // Keeps image and image-video medias that are used as player or additional medias.
            for (Media.MediaRole role : restrictedTourPOI.medias_roles) {
                if ((role.media.media_category == Media.MediaCategory.MediaCategoryImage || role.media.media_category == Media.MediaCategory.MediaCategoryImageVideo) &&
                        (role.role == Media.MediaRoleType.MediaRolePlayer || role.role == Media.MediaRoleType.MediaRoleAdditional)) {

                    // A media index found as text inside extras marks that image as an
                    // image-video, through a clone of its role; if cloning fails the role is used
                    // unchanged.
                    if(restrictedTourPOI.extras!=null&&restrictedTourPOI.extras.contains(Integer.toString(role.media_idx))){
                        try {
                            Media.MediaRole roleAsVideo = (Media.MediaRole) role.clone();
                            roleAsVideo.media.media_category = Media.MediaCategory.MediaCategoryImageVideo;
                            mediaRoles.add(roleAsVideo);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            mediaRoles.add(role);
                        }

                    }else{
                        mediaRoles.add(role);
                    }
                }
            }

            if (mediaRoles.size() > 0) {

                for (Media.MediaRole role : mediaRoles) {
                    if ((role.media.media_category == Media.MediaCategory.MediaCategoryImage || role.media.media_category == Media.MediaCategory.MediaCategoryImageVideo) && (role.role != Media.MediaRoleType.MediaRoleList)) {
                        try {

                                Bundle mediaArgument = new Bundle();



                            // An image-video page gets the index of the POI's first video media.
                            if(role.media.media_category == Media.MediaCategory.MediaCategoryImageVideo) {
                                for(Media.MediaRole videoRole : restrictedTourPOI.medias_roles){
                                    if(videoRole.media.media_category == Media.MediaCategory.MediaCategoryVideo){
                                        mediaArgument.putInt("extra_image_video",videoRole.media_idx);
                                        break;
                                    }
                                }
                            }


                            // Here we use the function in StructureManager.getImageViewController
                            ViewControllerDescription viewControllerDescription = StructureManager.getImageViewController(getActivity().getApplicationContext(), role.media_idx, carouselType, restrictedTourPOI.title);
                            // Marks the page's view controller so the image fragment knows it sits
                            // inside a POI page.
                            viewControllerDescription.descriptions.put(resourceString(R.string.media_is_in_poi), true);

                            mediaArgument.putSerializable("extra_view_controller", viewControllerDescription);
                            mediaArgument.putInt("extra_app_session_idx", appSessionIdx);

                            Fragment media = new MediaImageFragment();
                            media.setArguments(mediaArgument);

                            fragments.add(media);


                        } catch (Fragment.InstantiationException e) {
                            e.printStackTrace();
                        }

                    }


                }

                // The pager's fragments are managed by this fragment's child manager, so they
                // follow this page's lifecycle.
                pagerImageGalleryPOI.fragmentManager(getChildFragmentManager()).setFragments(fragments).create();

                LinearLayout pageIndicatorContainer = view.findViewById(R.id.page_indicator_container);

                final List<ImageView> circleList = new ArrayList<>();

                if (pageIndicatorContainer != null) {
                    // A single page needs no indicator, so the container is hidden, although the
                    // one dot is still added to it.
                    if (fragments.size() == 1) {
                        pageIndicatorContainer.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < fragments.size(); i++) {

                        final ImageView circle = new ImageView(getContext());
                        // Each dot is 20 by 20 pixels with 5 pixel margins; the first starts as
                        // selected, and style colours tint them when set.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(20, 20);
                        param.leftMargin = 5;
                        param.rightMargin = 5;
                        circle.setLayoutParams(param);
                        if (i == 0) {
                            if (classStyleDescription.getDescription(resourceString(R.string.poi_dot_color_selected)) != null) {
                                circle.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_dot_color_selected)))));
                            }

                            circle.setBackgroundResource(R.drawable.circle_selected);

                        } else {
                            if (classStyleDescription.getDescription(resourceString(R.string.poi_dot_color)) != null) {
                                circle.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_dot_color)))));

                            }

                            circle.setBackgroundResource(R.drawable.circle);
                        }
                        circleList.add(circle);
                        pageIndicatorContainer.addView(circle);

                    }
                }

                // ADD A LISTENER TO THE VIEW PAGER ALL INSIDE HERE
                pagerImageGalleryPOI.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // On each page change the dot at that position becomes selected and all
                        // other dots revert to normal.
                        if (circleList.size() > 0) {

                            for (int j = 0; j <= circleList.size(); j++) {
                                if (j < circleList.size()) {
                                    ImageView circle = circleList.get(j);
                                    if (j == position) {
                                        if (classStyleDescription.getDescription(resourceString(R.string.poi_dot_color_selected)) != null) {
                                            circle.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_dot_color_selected)))));
                                        }
                                        circle.setBackgroundResource(R.drawable.circle_selected);
                                    } else {
                                        if (classStyleDescription.getDescription(resourceString(R.string.poi_dot_color)) != null) {
                                            circle.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_dot_color)))));

                                        }
                                        circle.setBackgroundResource(R.drawable.circle);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


            } else {

                // With no images for the pager, the whole image container is hidden.
                ConstraintLayout imagePOIContainer = view.findViewById(R.id.image_poi_container);
                if (imagePOIContainer != null) imagePOIContainer.setVisibility(View.GONE);

            }

        }



    }

    protected void initContentValueShortText(View view) {
        // This view shows the POI's long_text, not short_text, with clickable links; an empty long
        // text hides it.
        shortTextPOI = view.findViewById(R.id.poi_short_text);

        if (shortTextPOI != null && !restrictedTourPOI.long_text.isEmpty()) {

            shortTextPOI.setMovementMethod(LinkMovementMethod.getInstance());

            shortTextPOI.setText(new FormattedHtmlText(requireActivity(), urlInterface).getFormattedHtmlText(restrictedTourPOI.long_text));

        } else {
            if (shortTextPOI != null) shortTextPOI.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing the page stops the audio, unchecks the button and releases the headset listener and
     * proximity wake lock.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (audioPlayer != null) {
            audioPlayer.pause();
        }

       // view is null after onDestroyView, so the button is looked up again only while the view
       // exists.
       if (view != null) {
            btnAudio = view.findViewById(R.id.btn_sound);
            if (btnAudio != null)
                btnAudio.setChecked(false);
       }

        if (AppStructure.getInstance().getDisableSpeakersSound()) {
            if (headsetManager != null)
                headsetManager.unregisterNoisyListener();
        }

        if (proximityWakeLock != null)
            proximityWakeLock.disableProximityWakeLock();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Drops view references so the destroyed view hierarchy is not retained. The pager's
        // fragments are cleared, the volume view is torn down and the inline audio is paused.
        // audioPlayer is kept.
        view = null;

       audioLayout = null;
       btnMap = null;
       btnLongText = null;
       btnVideo = null;
       btnRelatedPoi = null;
       btnUrl = null;
       coverflowGallery = null;
       btnAudio = null;
       seekBar = null;
       timeAudio = null;
        backgroundPOI = null;
        btnAdditionalImages = null;
       imagePOI = null;
       // The pager's fragments are cleared instead of dropping the pager, and the inline player is
       // paused while audioPlayer stays in place.
       if(pagerImageGalleryPOI!=null)pagerImageGalleryPOI.setFragments(new ArrayList<Fragment>());
       titlePOI = null;
       shortTextPOI = null;
       if (soundManagerView != null)
            soundManagerView.destroy();
        if (inlineAudioPlayer != null)
            inlineAudioPlayer.pause();

    }

    /**
     * Inside a pager this fragment is told when it leaves the screen; leaving then pauses playing
     * audio and unchecks the button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        if (!isVisible) {
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    btnAudio.setChecked(false);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // An open-POI event is sent each time the page resumes, not only the first time.
        AnalyticsUtils.get().sendOpenPOIEvent(""+restrictedTourPOI.title);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_SHARE_REQUEST_CODE) {

            // Sharing continues only if the first requested permission was granted; otherwise a
            // short toast explains why.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Storage access is needed in order to share the POI image.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds a share intent only when the POI has a main photo, using the view controller's share
     * flags; viewController must be set.
     */
    public void share() {

        if(restrictedTourPOI!=null&&restrictedTourPOI.mainPhoto()!=null){
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);

            String replyMessage = "";

            Boolean allow_share_title = (Boolean) viewController.getDescription(getString(R.string.poi_allow_share_title));
            // The title is included unless explicitly disabled, with a custom title taking
            // priority.
            if (allow_share_title == null || allow_share_title) {
                String customizedTitle = (String) viewController.getDescription(getString(R.string.poi_share_title));
                if(customizedTitle==null||customizedTitle.isEmpty()){
                    replyMessage += "" + restrictedTourPOI.title;
                }else{
                    replyMessage +=  "" + customizedTitle;
                }

            }

            Boolean allow_share_text = (Boolean) viewController.getDescription(getString(R.string.poi_allow_share_text));
            if (allow_share_text != null && allow_share_text) {
                String customizedText = (String) viewController.getDescription(getString(R.string.poi_share_text));

                if(customizedText==null||customizedText.isEmpty()){
                    replyMessage += "\n" + restrictedTourPOI.short_text;
                }else{
                    replyMessage += "\n" + customizedText;
                }
            }

            Boolean allow_share_http_url = (Boolean) viewController.getDescription(getString(R.string.poi_allow_share_http_url));
            if (allow_share_http_url != null && allow_share_http_url) {
                String customizedURL = (String) viewController.getDescription(getString(R.string.poi_share_http_url));
                if(customizedURL==null||customizedURL.isEmpty()) {
                    if (restrictedTourPOI.button_url != null && restrictedTourPOI.button_url.startsWith("http")) {
                        replyMessage += "\n" + restrictedTourPOI.button_url;
                    }
                }else{
                    replyMessage +=  "\n"+customizedURL;
                }

            }

            Boolean allow_share_media = (Boolean) viewController.getDescription(getString(R.string.poi_allow_share_media));
            // The image is included unless explicitly disabled; it is written to the MediaStore so
            // the receiving app gets a content URI.
            if (allow_share_media == null || allow_share_media) {
                sharingIntent.setType("image/*");

                String nameToLoad = Utils.getImageNameToLoad(restrictedTourPOI.mainPhoto().filename, 3, assetManager);
                Bitmap bm = assetManager.getDrawable(nameToLoad).getBitmap();
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm, restrictedTourPOI.title, null)));
            } else {
                sharingIntent.setType("text/plain");
            }

            // An empty message is not sent, so an image-only share carries no text extra.
            if (!replyMessage.isEmpty()) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, replyMessage);
            }

            startActivity(sharingIntent);
        }

    }

    /** BOTTOM BAR AND PAGE NAVIGATION **/

    protected void initBottomBar(View view) {
        // The bar appears only when the view controller holds the ordered POI list; otherwise it
        // is hidden.
        if (viewController != null && viewController.getDescription(getString(R.string.poi_next_previous_list)) != null) {

            LinearLayout bottomBarPreviousContainer = view.findViewById(R.id.bottom_bar_previous_container);
            LinearLayout bottomBarNextContainer = view.findViewById(R.id.bottom_bar_next_container);


            if (bottomBarPreviousContainer != null && bottomBarNextContainer != null) {
                List<Integer> poisIdx = getPreviousNextListPoiIdx((List<Integer>)viewController.getDescription(getString(R.string.poi_next_previous_list)));

                // A size of two means this POI was found in the list; -1 on either side makes that
                // side invisible while keeping its space.
                if (poisIdx.size() == 2) {

                    if (poisIdx.get(0) != -1) {
                        ImageView previousPoiImage = view.findViewById(R.id.previous_poi_image);
                        loadPrevNextPoiDatas(poisIdx.get(0),bottomBarPreviousContainer,previousPoiImage,FragmentAnimation.FADE);
                    } else {
                        bottomBarPreviousContainer.setVisibility(View.INVISIBLE);
                    }

                    if (poisIdx.get(1) != -1) {
                        ImageView nextPoiImage = view.findViewById(R.id.next_poi_image);
                        loadPrevNextPoiDatas(poisIdx.get(1),bottomBarNextContainer,nextPoiImage,FragmentAnimation.FADE);
                    } else {
                        bottomBarNextContainer.setVisibility(View.INVISIBLE);
                    }

                }

            }

        } else {
            LinearLayout bottomBar = view.findViewById(R.id.poi_bottom_bar);
            if (bottomBar != null)
                bottomBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the neighbour's list photo cropped to a circle, and opens that POI with a fade when
     * the container is clicked.
     */
    private void loadPrevNextPoiDatas(int poiIdx,LinearLayout bottomBarContainer,ImageView poiImage,FragmentAnimation animation){
        final POI poi = AppContent.getInstance().getPOI(poiIdx);

        Glide.with(getActivity()).load(assetManager.getDrawable(Utils.getImageNameToLoad(poi.listPhoto().filename, 0, assetManager)))
                .apply(RequestOptions.circleCropTransform()).into(poiImage);

        bottomBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same ordered list is passed on, so the opened page can show its own previous
                // and next neighbours.
                List<Integer> nextPrevList = (List<Integer>)viewController.getDescription(getString(R.string.poi_next_previous_list));
                ((MainActivity) requireActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, restrictedTourPOI.tour_idx, poi.idx,nextPrevList),null,animation,false);

            }
        });
    }

    /**
     * Returns the neighbours of the current POI in the list: with [4,7,9], POI 7 gives [4,9], POI
     * 4 gives [-1,7], and POI 9 gives [7,-1] because reading past the end throws. A POI not in the
     * list gives an empty list.
     */
    private ArrayList<Integer> getPreviousNextListPoiIdx(List<Integer> poiIdxList) {

        ArrayList<Integer> nextPreviousIdx = new ArrayList<>();
        int n = 0;

        for (Integer i : poiIdxList) {
            if (i == restrictedTourPOI.idx) {
                if (n > 0) {
                    nextPreviousIdx.add(poiIdxList.get(n - 1));
                } else {
                    nextPreviousIdx.add(-1);
                }

                n++;

                try {
                    i = poiIdxList.get(n);
                    nextPreviousIdx.add(i);

                } catch (Exception e) {
                    nextPreviousIdx.add(-1);
                }

                break;
            }

            n++;

        }

        return nextPreviousIdx;

    }
    /**
     * Opens the long text dialog for the current POI
     */

    protected void launchLongText() {

        // The dialog gets the POI, the session index and the style through its arguments, so it
        // needs no reference back to this fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_restricted_tour_poi", restrictedTourPOI);
        bundle.putInt("extra_app_session_idx", appSessionIdx);
        bundle.putSerializable("extra_class_style", classStyleDescription);
        LongTextDialogFragment longTextDialogFragment = new LongTextDialogFragment();
        longTextDialogFragment.setArguments(bundle);
        // Without a fragment manager, for example once detached, the dialog is not shown.
        if (getFragmentManager() != null) {
            // Launch the DialogFragment
            longTextDialogFragment.show(getFragmentManager().beginTransaction(), "LongTextDialogFragment");
        }
    }

}

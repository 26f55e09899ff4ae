/*
 * Shows one point of interest as an HTML page. The POI comes from the fragment arguments, and its
 * texts, media file names and CSS display switches are filled into an HTML template read through
 * the asset manager. The filled page goes into a web view that exposes a JavaScript bridge named
 * "App". Links the page calls come back through onUrlCall, which hands the URL to UrlManager with
 * callbacks that start audio or open other screens through startFragment or
 * MainActivity.replaceFragment. Most of those callbacks read the shared restrictedTourPOI field,
 * which initContentViews sets during onCreateView.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.dialogfragment.LongTextDialogFragment;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;
import fr.solrivo.smartguide.utils.urls.UrlInterface;
import fr.solrivo.smartguide.utils.urls.UrlManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page to display POI Web view
 */
public class POIWebViewFragment extends POIBaseFragment implements SMAWebViewListener {
    /**
     * Log tag, used only by the error path of onLaunchPoi.
     */
    private String TAG = "POIWebviewFragment";

    /**
     * The returned fragment has no arguments, so callers set them before it is shown;
     * initContentViews reads the POI from them.
     */
    public static POIWebViewFragment newInstance() {
        return new POIWebViewFragment();
    }

    /**
     * Assigned only when an HTML template was found for the POI's main HTML media, so it can stay
     * null; onDestroyView checks for that.
     */
    protected SMAWebView webController;


    public POIWebViewFragment() {
        // Required empty public constructor
    }

    ////////////////////////////////
    // MARK: -
    // MARK: - Life Cycle
    ////////////////////////////////

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view field must be set before initContentViews, which looks up poi_web_view inside
        // it and passes it to initAudio.
        view = inflater.inflate(R.layout.fragment_poi_webview, container, false);
        initContentViews();
        initDesign(this.getClass().getSimpleName());

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroy webview memory Leaks
        if (webController != null) {
            // The WebView is released with its view, not on a pause that the page comes back
            // from. The field is not cleared afterwards.
            webController.destroy();
        }
    }


    ////////////////////////////////
    // MARK: -
    // MARK: - Init UI
    ////////////////////////////////

    /**
     * Init Text views
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initContentViews() {
        // Arguments carry either a ready RestrictedTourPOI under "extra_restricted_tour_poi" or a
        // ViewControllerDescription holding tour and POI indices, from which one is built here.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // DetailPOI
            restrictedTourPOI = (RestrictedTourPOI) arguments.getSerializable("extra_restricted_tour_poi");
            if (restrictedTourPOI == null) {
                viewController = (ViewControllerDescription) arguments.getSerializable("extra_view_controller");

                // These casts unbox the stored values, so both descriptions must hold Integer
                // values; a missing one yields null and throws NullPointerException.
                int tourIdx = (int) viewController.getDescription(resourceString(R.string.global_tour_idx));
                int poiIdx = (int) viewController.getDescription(resourceString(R.string.poi_poi_idx));

                POI poi = AppContent.getInstance().getPOI(poiIdx);
                restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);
            }

        }

        if (restrictedTourPOI != null) {

            Media mainHTML = restrictedTourPOI.mainHTML();
            if (mainHTML != null) {
                // The template is tried first as "<filename>.html", then as
                // "<filename>/index.html"; if neither is found no page is loaded, though audio is
                // still set up below.
                String template = assetManager.getString(mainHTML.filename + ".html");
                if (template == null) {
                    template = assetManager.getString(mainHTML.filename + "/" + "index.html");
                }

                if (template != null) {
                    // String.replace swaps every occurrence and throws NullPointerException on a
                    // null replacement, so these four text fields must be non-null here.
                    template = template.replace("%shorttext%", restrictedTourPOI.short_text);
                    template = template.replace("%longtext%", restrictedTourPOI.long_text);
                    template = template.replace("%title%", restrictedTourPOI.title);
                    template = template.replace("%subtitle%", restrictedTourPOI.subtitle);

                    // Audio placeholders
                    List<Media> audioMedias = new ArrayList<>();
                    // The main audio comes first, then additional audio, and the numbering follows
                    // list order. For example, a main audio plus two extra files fill %audio0_*%,
                    // %audio1_*% and %audio2_*%, while placeholders with higher numbers stay in
                    // the page as written.
                    if (restrictedTourPOI.mainAudio() != null) {
                        audioMedias.add(restrictedTourPOI.mainAudio());
                    }
                    audioMedias.addAll(restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio));
                    // Set once any audio has a file name; if none does, the audio block is hidden,
                    // otherwise %display_audio% is left unreplaced.
                    boolean isAudioFile = false;
                    int cnt = 0;
                    for (Media media : audioMedias) {
                        if (media.filename != null) {
                            template = template.replace("%audio" + cnt + "_filename%", media.filename);
                            isAudioFile = true;
                        }
                        if (media.summary != null) {
                            template = template.replace("%audio" + cnt + "_summary%", media.summary);
                        } else {
                            // A missing summary becomes an empty string, so the raw placeholder
                            // text never shows on the page.
                            template = template.replace("%audio" + cnt + "_summary%", "");
                        }
                        cnt++;
                    }
                    if (!isAudioFile) {
                        template = template.replace("%display_audio%", "display:none;");
                    }

                    // Images are numbered like audio: the main photo is image0, then the
                    // additional images follow in order.
                    List<Media> images = new ArrayList<>();
                    if (restrictedTourPOI.mainPhoto() != null) {
                        images.add(restrictedTourPOI.mainPhoto());
                    }
                    List<Media> additionalImages  = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage);
                    for (Media imageMedia : additionalImages) {
                        images.add(imageMedia);
                    }
                    cnt = 0;
                    for (Media imageMedia : images) {
                        if (imageMedia.filename != null) {
                            // The file name gets the extra-large suffix, so "abc" becomes
                            // "abc_XL.jpg".
                            template = template.replace("%image" + cnt + "_filename%", imageMedia.filename + "_XL.jpg");
                        }
                        if (imageMedia.summary != null) {
                            template = template.replace("%image" + cnt + "_summary%", imageMedia.summary);
                        } else {
                            template = template.replace("%image" + cnt + "_summary%", "");
                        }
                        cnt++;
                    }

                    // Visibility comes from the POI's own additional media count, not from the
                    // image list built above.
                    if (restrictedTourPOI.additionalMediasCount() > 0) {
                        template = template.replace("%display_slideshow%", "display:inherit;");
                    } else {
                        template = template.replace("%display_slideshow%", "display:none;");
                    }

                    // map_points is read without a null check, so it must be non-null; an empty
                    // list hides the map block.
                    if (restrictedTourPOI.map_points.size() > 0) {
                        template = template.replace("%display_map%", "display:inherit;");
                    } else {
                        template = template.replace("%display_map%", "display:none;");
                    }

                    // The transcript block shows only for long text of at least one character.
                    if (restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0) {
                        template = template.replace("%display_transcript%", "display:inherit;");
                    } else {
                        template = template.replace("%display_transcript%", "display:none;");
                    }

                    if (restrictedTourPOI.mainVideo() != null) {
                        template = template.replace("%display_video%", "display:inherit;");
                    } else {
                        template = template.replace("%display_video%", "display:none;");
                    }

                    if (restrictedTourPOI.related_pois_idx != null && restrictedTourPOI.related_pois_idx.size() > 0) {
                        template = template.replace("%display_more%", "display:inherit;");
                    } else {
                        template = template.replace("%display_more%", "display:none;");
                    }

                    // The web view is looked up only in this branch, after the template is
                    // complete.
                    webController = view.findViewById(R.id.poi_web_view);
                    // This fragment is passed as the SMAWebViewListener, so URLs the page calls
                    // arrive in onUrlCall and onUrlLoadProgress.
                    webController.loadTemplate("", template, assetManager, this);
                    WebSettings webSettings = webController.getSettings();
                    // Page scripts need JavaScript enabled to reach the "App" bridge registered
                    // below.
                    webSettings.setJavaScriptEnabled(true);

                    // The bridge receives the application context, the current POI and this
                    // fragment, and page scripts reach it under the name "App".
                    JavascriptInterface javascriptInterface = new JavascriptInterface(getActivity().getApplicationContext(), restrictedTourPOI, this);
                    webController.addJavascriptInterface(javascriptInterface, "App");
                }
            }

            // Runs whenever a POI is present, even when no main HTML media or template was found.
            initAudio(view);
        }
    }

    /**
     * Only delegates to the base class; onCreateView passes the class's simple name as the page
     * name.
     */
    @Override
    protected void initDesign(String pageName) {
        super.initDesign(pageName);
    }


    ////////////////////////////////
    // MARK: -
    // MARK: WebView Delegate
    ////////////////////////////////

    @Override
    public void onUrlCall(String url, boolean fromAutoStart) throws URISyntaxException {

        // The analytics event is sent before the URL is parsed, so a malformed URL is still
        // reported before new URI throws URISyntaxException to the caller.
        AnalyticsUtils.get().sendUrlOpen(url);

        // UrlManager picks which callback below runs for the URL; the POI title is passed as the
        // title.
        UrlManager.Companion.onUrlCall(getActivity(), new URI(url), restrictedTourPOI.title, true, new UrlInterface() {
            @Override
            public void onStartAudio(String source) {
                // A null source means the POI's own audio player. A non-null source starts a
                // separate player that is not reported on, kept as the page's inline player.
                if (source != null) {
                    // External Audio
                    if (inlineAudioPlayer != null) inlineAudioPlayer.pause();
                    // This listener ignores progress and finish events, so nothing in the page
                    // follows this player's state.
                    inlineAudioPlayer = new SMAAudioPlayer(assetManager, source, new SMAAudioPlayerListener() {
                        @Override
                        public void onSongProgress(int currentTime, int totalTime) {

                        }

                        @Override
                        public void onSongFinish(int duration) {

                        }
                    });
                    inlineAudioPlayer.start();
                } else {
                    // Main Audio
                    if (audioPlayer != null)
                        audioPlayer.start();
                }
            }

            // No action when the page asks to skip an introduction.
            @Override
            public void onSkipIntroduction() {
            }


            @Override
            public void onStartVideo(String source) {
                // An external video takes the default title from viewController when one is set;
                // viewController stays null when the POI arrived ready-made, and the title is then
                // empty.
                if (source != null) {  // external video
                    String defaultTitle = "";
                    if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                        defaultTitle = (String) viewController.getDescription(resourceString(R.string.default_title));
                    }
                    startFragment(StructureManager.getVideoViewController(getActivity(), defaultTitle, source), null);
                } else { // Main video
                    // A request for the main video does nothing when the POI has none.
                    if (restrictedTourPOI.mainVideo() != null) {
                        startFragment(StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename), null);
                    }
                }
            }

            @Override
            public void onLaunchMap() {
                AppContent appContent = AppContent.getInstance();
                // The map opens only when both the POI's tour and that tour's map exist, and it
                // gets the map engine, POI title, tour index and POI index.
                if (appContent.getTour(restrictedTourPOI.tour_idx) != null && appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx) != null) {
                    Map map = appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx);
                    startFragment(StructureManager.getMapViewController(getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx), null);
                }
            }

            @Override
            public void onLaunchSlideshow() {
                // The slideshow receives the current POI through the two-argument replaceFragment.
                startFragment(StructureManager.getMediaPagerViewController(getActivity()), restrictedTourPOI);
            }

            @Override
            public void onLaunchRelatedPois() {
                // With no related POIs nothing happens; one related POI opens its page directly;
                // two or more open a list of them.
                if (restrictedTourPOI.related_pois_idx.size() > 0) {
                    if (restrictedTourPOI.related_pois_idx.size() == 1) {
                        // One POI => display it
                        POI poi = AppContent.getInstance().getPOI(restrictedTourPOI.related_pois_idx.get(0));

                        // This local shadows the field, so the current POI is reached through
                        // POIWebViewFragment.this below.
                        RestrictedTourPOI restrictedTourPOI;
                        // Both branches build the POI with the current tour index: the first
                        // through the Tour lookup's idx, the second directly.
                        if (poi.getMapIdx() != null) {
                            // Map from POI
                            Tour tour = AppContent.getInstance().getTour(POIWebViewFragment.this.restrictedTourPOI.tour_idx);
                            restrictedTourPOI = new RestrictedTourPOI(poi, tour.idx);
                        } else {
                            // Map from POI's parent
                            restrictedTourPOI = new RestrictedTourPOI(poi, POIWebViewFragment.this.restrictedTourPOI.tour_idx);
                        }


                        ((MainActivity) getActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                    } else {
                        // Many POI => Display List POI
                        ((MainActivity) getActivity()).replaceFragment(StructureManager.getListRelatedPOIViewController(getActivity(), restrictedTourPOI.tour_idx, restrictedTourPOI.title, restrictedTourPOI.related_pois_idx, 1));
                    }
                }
            }

            @Override
            public void onLaunchTranscript() {
                // The transcript dialog gets the POI and the session index through its arguments
                // and is shown through the parent fragment manager.
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_restricted_tour_poi", restrictedTourPOI);
                bundle.putInt("extra_app_session_idx", appSessionIdx);

                LongTextDialogFragment longTextDialogFragment = new LongTextDialogFragment();
                longTextDialogFragment.setArguments(bundle);
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                longTextDialogFragment.show(ft, "LongTextDialogFragment");
            }

            // No action for external web page requests.
            @Override
            public void onLaunchExternalWebPage() {
            }

            @Override
            public void onLaunchPoi(int poiId) {
                // A NumberFormatException here is logged with the full URL to both the Android log
                // and SLF4J, and no screen opens.
                try {

                    AppContent appContent = AppContent.getInstance();
                    POI poi = appContent.getPOI(poiId);

                    // The POI's own title and player type are used, but it stays in the current
                    // tour.
                    startFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, restrictedTourPOI.tour_idx, poi.idx), null);

                } catch (NumberFormatException e) {
                    Log.e(TAG, "POI idx parse exception : wrong format exception : " + url);
                    Logger logger = LoggerFactory.getLogger(POIWebViewFragment.class);
                    logger.error("parse exception : wrong format exception : " + url);
                }
            }


            @Override
            public void onStartMediaImage() {
                // The main photo's index is sent as a string, so the POI must have a main photo
                // when this runs.
                AnalyticsUtils.get().sendMediaOpen("" + restrictedTourPOI.mainPhoto().idx, "image");
                ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(StructureManager.getMediaImageViewController(getActivity().getApplicationContext(), restrictedTourPOI.title, restrictedTourPOI.mainPhoto().idx));
            }

            @Override
            public void onStartDefaultAction() {
                // The fallback opens the called URL in a generic web view screen, titled with the
                // default title when viewController has one.
                String defaultTitle = "";
                if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                    defaultTitle = (String) viewController.getDescription(resourceString(R.string.default_title));
                }
                startFragment(StructureManager.getWebViewController(getActivity(), url, defaultTitle, false), null);
            }
        });
    }

    /**
     * Load progress is not shown.
     */
    @Override
    public void onUrlLoadProgress(int progress, int total) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to landscape acts, asking the activity for portrait again; other
        // orientations pass through.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Lock the orientation to portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The host must be a MainActivity; requireNonNull throws once the fragment is detached. A null
     * POI uses the one-argument replaceFragment, otherwise the POI is handed to the new screen.
     */
    private void startFragment(ViewControllerDescription vc, RestrictedTourPOI restrictedTourPOI){
        if (restrictedTourPOI == null) {
            ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(vc);
        } else {
            ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(vc, restrictedTourPOI);
        }
    }
}

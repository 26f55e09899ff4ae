/*
 * Hosts a WebView whose page, HTML template and style come from the arguments' view controller
 * description and the class style description. onCreateView first runs initDesign, which finds the
 * WebView and progress bar and applies colors and a background. It then runs initContentViews,
 * which enables JavaScript and file access, exposes the "App" bridge, loads the URL and withdraws
 * that access for http pages. Link taps reported through SMAWebViewListener either load in this
 * view or go to UrlManager, whose callbacks open POI, web, video or audio content through
 * MainActivity.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;
import fr.solrivo.smartguide.utils.urls.UrlInterface;
import fr.solrivo.smartguide.utils.urls.UrlManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends BaseFragment implements SMAWebViewListener {

    // UI
    protected View view;
    protected SMAWebView webView;
    protected ProgressBar progressView;
    /**
     * Chooses the loading path in initContentViews and is passed on when a link opens a new web
     * view; onStartDefaultAction sets it to true for http and https links.
     */
    public boolean shouldLoadInFragment = false;
    protected ViewControllerDescription viewController;
    protected ClassStyleDescription classStyleDescription;

    // Data
    protected String url;
    protected Bundle bundle;
    /**
     * When set, the page is built from this template with loadTemplate instead of loadPath.
     */
    protected String templateHTML;
    /** The player of the last audio link, paused with the view. */
    protected SMAAudioPlayer audioPlayer;
    // Interface
    private String WEBVIEW_JAVASCRIPT_INTERFACE_NAME;

    // Constructors

    public WebViewFragment() {
        // The JavaScript global under which the bridge is added, and the name removed again for
        // remote pages.
        WEBVIEW_JAVASCRIPT_INTERFACE_NAME = "App";
    }

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDesign must come first: it looks up webView and progressView, and initContentViews
        // uses webView without a check.
        this.view = inflater.inflate(R.layout.fragment_web_view, container, false);
        this.initDesign(this.getClass().getSimpleName());
        this.initContentViews();
        return this.view;
    }

    // Initialization

    @Override
    protected void initContentViews() {

        bundle = getArguments();
        if (bundle != null) {
            this.viewController = (ViewControllerDescription) bundle.getSerializable("extra_view_controller");
        }

        if (this.viewController != null) {

            // The URL description may be a plain string or a map, each parsed by its own Utils
            // overload; any other type leaves url null, and then nothing is loaded.
            if (this.viewController.getDescription(resourceString(R.string.webview_url)) != null) {
                if (this.viewController.getDescription(resourceString(R.string.webview_url)) instanceof String) {
                    this.url = Utils.getParsedUrl(requireContext(), (String) this.viewController.getDescription(resourceString(R.string.webview_url)));
                } else if (this.viewController.getDescription(resourceString(R.string.webview_url)) instanceof LinkedHashMap) {
                    this.url = Utils.getParsedUrl((LinkedHashMap) this.viewController.getDescription(resourceString(R.string.webview_url)));
                }
            }

            if (this.viewController.getDescription("extra_template_html") != null) {
                this.templateHTML = (String) this.viewController.getDescription("extra_template_html");
            }

        }

        // Setup web view settings
        WebSettings settings = this.webView.getSettings();
        // JavaScript, content access, file access and the bridge are enabled up front for every
        // page; keepRemotePageOut takes them back when the URL is remote.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        JavascriptInterface javascriptInterface = new JavascriptInterface(getActivity().getApplicationContext(), null, this);
        this.webView.addJavascriptInterface(javascriptInterface, WEBVIEW_JAVASCRIPT_INTERFACE_NAME);

        // Load page
        if (this.url != null) {

            // The flag is unboxed from the description, so the stored value must be a Boolean;
            // with no entry, the field keeps its current value.
            if (this.viewController.getDescription(resourceString(R.string.webiew_load_in_fragment)) != null) {
                this.shouldLoadInFragment = (boolean) this.viewController.getDescription(resourceString(R.string.webiew_load_in_fragment));
            }

            // A template takes priority. Otherwise, shouldLoadInFragment selects a listener that
            // handles progress and link calls like this class does, but without the analytics
            // report. In the remaining case, this fragment is the listener.
            if (templateHTML != null) {
                this.webView.loadTemplate(url, templateHTML, assetManager,this);
            } else if (shouldLoadInFragment) {
                this.webView.loadPath(url, assetManager, new SMAWebViewListener() {
                    @Override
                    public void onUrlLoadProgress(int progress, int total) {
                        if (!isDetached() && progressView != null) {
                            progressView.setProgress(progress);
                            if (progress == 100) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onUrlCall(String url, boolean load_in_fragment) throws URISyntaxException {

                        if (load_in_fragment) {
                            keepRemotePageOut(url);
                            webView.loadUrl(url);
                        } else {
                            initUrlCallback(url);
                        }
                    }
                });
            } else {
                this.webView.loadPath(url, assetManager, this);
            }

            // Show the progress bar for remote pages
            if (progressView != null && url.startsWith("http")) {
                progressView.setProgress(0);
                progressView.setVisibility(View.VISIBLE);
            }

            // With a template, the access settings and the bridge stay as set above, whatever the
            // URL.
            if (templateHTML == null) {
                keepRemotePageOut(url);
            }

        }

    }

    /**
     * File access and the "App" bridge are for the session's own pages: a remote page gets
     * neither, whether it is loaded first or reached later in this view.
     */
    private void keepRemotePageOut(String url) {
        // Only removals happen here; nothing in this class turns the access or the bridge back on
        // for later pages in the same view.
        if (url.startsWith("http")) {
            WebSettings settings = this.webView.getSettings();
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccess(false);
            this.webView.removeJavascriptInterface(WEBVIEW_JAVASCRIPT_INTERFACE_NAME);
        }
    }

    @Override
    protected void initDesign(String className) {

        // The name passed in is the runtime class's simple name, so a subclass is looked up under
        // its own name first, then under its fully qualified name.
        this.classStyleDescription = AppStructure.getInstance().getClassStyleDescription(className);
        if (classStyleDescription == null) {
            classStyleDescription = AppStructure.getInstance().getClassStyleDescription(getClass().getName());
        }

        this.webView = this.view.findViewById(R.id.web_view);
        this.progressView = this.view.findViewById(R.id.webview_loader);

        // With no style or no progress bar, all styling is skipped, the background included.
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        if (this.classStyleDescription != null && this.progressView != null) {

            // Set the progress color
            if (this.classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish)) != null) {
                this.progressView.setProgressTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish)))));
            }

            if (this.classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish)) != null) {
                this.progressView.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish)))));
            }

            // Set the background picture/color
            if (this.classStyleDescription.getDescription(resourceString(R.string.webview_bkg)) != null) {

                // A value starting with "#" is a color; anything else is a drawable name for the
                // asset manager.
                if (classStyleDescription.getDescription(resourceString(R.string.webview_bkg)).toString().startsWith("#")) {
                    this.webView.setBackgroundColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_bkg))));
                } else {
                    this.webView.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.webview_bkg))));
                    this.webView.setBackgroundColor(Color.TRANSPARENT);
                }

            }

        }

    }

    // WebView Listener

    @Override
    public void onUrlLoadProgress(int progress, int total) {
        // total is unused: progress is read as a percentage, and 100 hides the bar. Updates are
        // ignored once the fragment is detached.
        if (!isDetached() && this.progressView != null) {
            this.progressView.setProgress(progress);
            if (progress == 100) {
                this.progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUrlCall(String url, boolean load_in_fragment) throws URISyntaxException {

        // Report the opened URL to analytics
        AnalyticsUtils.get().sendUrlOpen(url);

        // A URL loaded in place first goes through keepRemotePageOut, so an http target loses file
        // access and the bridge before loadUrl runs; any other link goes to UrlManager.
        if (load_in_fragment) {
            keepRemotePageOut(url);
            webView.loadUrl(url);
        } else {
            initUrlCallback(url);
        }
    }

    // Configuration & Lifecycle

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause and resume to the WebView, so its page processing stops
        // and restarts with the fragment.
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops audio started from a page link once the view goes away; the player is paused, not
        // released, and stays in the field.
        if (audioPlayer != null) audioPlayer.pause();
    }

    // Action

    private void openSelfieFragment() {
        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getSelfieViewController(getActivity(), viewController.getTitle(getActivity())));
    }

    // Url Management

    private void initUrlCallback(String url) throws URISyntaxException {
        // new URI throws URISyntaxException for a malformed link, and the exception propagates to
        // whoever called onUrlCall. The empty callbacks below ignore their kind of link.
        UrlManager.Companion.onUrlCall(getActivity(), new URI(url), "", shouldLoadInFragment, new UrlInterface() {
            @Override
            public void onLaunchExternalWebPage() {

            }

            @Override
            public void onLaunchPoi(int poiIdx) {
                // Opens the POI with tour index 0; an index that yields no POI is ignored.
                try {
                    POI poi = AppContent.getInstance().getPOI(poiIdx);
                    if (poi != null) {
                        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, 0, poi.idx));
                    }
                } catch (NumberFormatException e) {
                    Logger logger = LoggerFactory.getLogger(POIWebViewFragment.class);
                    logger.error("parse exception : wrong format exception : " + url);
                }
            }

            @Override
            public void onLaunchMap() {

            }

            @Override
            public void onLaunchRelatedPois() {

            }

            @Override
            public void onStartDefaultAction() {

                // For scheme https with the rest "host/guide/", the fallback title becomes
                // "host/guide" and shouldLoadInFragment becomes true, on this fragment as well.
                // For any other scheme, the fallback title is empty and the flag keeps its value.
                // A non-empty default_title description replaces the fallback.
                String urlWithoutScheme = "";
                if (url.startsWith("https://")) {
                    urlWithoutScheme = url.replace("https://", "");
                    shouldLoadInFragment = true;
                } else if (url.startsWith("http://")) {
                    urlWithoutScheme = url.replace("http://", "");
                    shouldLoadInFragment = true;
                }

                if (urlWithoutScheme.endsWith("/")) {
                    urlWithoutScheme = urlWithoutScheme.substring(0, urlWithoutScheme.length() - 1);
                }

                String defaultTitle = urlWithoutScheme;
                if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                    if (!viewController.getDescription(resourceString(R.string.default_title)).equals("")) {
                        defaultTitle = (String) viewController.getDescription(resourceString(R.string.default_title));
                    }
                }

                // Launch a webview in a fragment
                ((MainActivity) requireActivity()).replaceFragment(StructureManager.getWebViewController(getActivity(), url, defaultTitle, shouldLoadInFragment));

            }

            @Override
            public void onStartAudio(String audioPath) {
                // Only one player is kept: the previous one is paused before the field is
                // replaced, and the new one starts at once. Its progress and finish callbacks do
                // nothing.
                if (audioPlayer != null) audioPlayer.pause();
                audioPlayer = new SMAAudioPlayer(assetManager, audioPath, new SMAAudioPlayerListener() {
                    @Override
                    public void onSongProgress(int progress, int total) {

                    }

                    @Override
                    public void onSongFinish(int duration) {

                    }
                });
                audioPlayer.start();
            }

            @Override
            public void onStartMediaImage() {

            }

            @Override
            public void onStartVideo(String videoPath) {
                if (videoPath != null) {

                    String title = "";
                    if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                        title = (String) viewController.getDescription(resourceString(R.string.default_title));
                    }

                    videoPath = videoPath.replace(assetManager.getExternalPrivateStorageSuffix(), "").replace(assetManager.getExternalPublicStorageSuffix(), "").replace(assetManager.getAssetsSuffix(), "").replace(assetManager.getExtensionDirectory(), "").replace("file://", "");
                    MainActivity mainActivity = ((MainActivity) Objects.requireNonNull(getActivity()));

                    mainActivity.replaceFragment(StructureManager.getVideoViewController(getActivity(), title, videoPath));
                }
            }

            @Override
            public void onSkipIntroduction() {

            }

            @Override
            public void onLaunchSlideshow() {

            }

            @Override
            public void onLaunchTranscript() {

            }

        });
    }
}

/*
 * Robolectric tests of the HTML POI page and the generic web page screen. No page is rendered in
 * these tests, so each test reads what was handed to the WebView, the loaded data or URL, and
 * imitates link taps and calls from page script through the WebView client and the "App"
 * JavaScript interface. They check that the template is filled from POI 4, that each link form
 * reaches its screen, and that a remote page, or a local one that moves to a remote address, loses
 * both the bridge and file access.
 */
package fr.solrivo.smartguide.poi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment;
import fr.solrivo.smartguide.ui.fragment.POIViewerFragment;
import fr.solrivo.smartguide.ui.fragment.POIWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.WebViewFragment;
import fr.solrivo.smartguide.utils.JavascriptInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the POI's HTML page and the web page screen, their links and the "App" bridge. */
@RunWith(RobolectricTestRunner.class)
public class POIWebTest {

    /** A tap on a link of the page, as WebView reports it. */
    private static void tapLink(WebView web, String url) {
        // Calls the client's hook directly, as WebView would for a tap by the user: a GET in the
        // main frame with a gesture and no redirect; the returned boolean is not checked.
        web.getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // The screens a link opens are replaced by fragment transactions, hence the idle before
        // the caller reads them.
        Screens.idle(2);
    }

    @Test
    public void poiPageShowsAndAnswersItsLinks() throws Exception {
        Poi poi = new Poi().open(4);
        assertTrue(poi.shown() instanceof POIWebViewFragment);
        WebView web = poi.find(R.id.poi_web_view);
        // The page is loaded as data with a base URL, so its HTML can be searched for the filled
        // title and subtitle.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Grand sceau</h1><h2>Chine, IIe siècle av. J.-C.</h2>"));
        Fragment page = poi.shown(); // left briefly and back: the page lives on
        // Capping the fragment at STARTED pauses it, and raising the cap to RESUMED brings it
        // back, without removing it.
        page.getParentFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
        page.getParentFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        assertFalse(shadowOf(web).wasDestroyCalled());
        tapLink(web, "audio://main");
        // The audio link starts the main clip, so the remaining time drops a few seconds below
        // 1:30.
        assertTrue(((TextView) poi.find(R.id.time_remaining)).getText().toString().matches("1:2[6-9]"));
        ((JavascriptInterface) shadowOf(web).getJavascriptInterface("App")).openUrl("related://main");
        Screens.idle(2);
        assertTrue(poi.shown() instanceof POIFatherSonsFragment); // its one related POI, 5
        tapLink(((WebView) poi.open(4).find(R.id.poi_web_view)), "poi://1");
        assertTrue(poi.shown() instanceof POIViewerFragment);
        assertTrue(poi.texts().startsWith("Bouddha Amida|"));
    }

    /** %title%, %subtitle%, %imageN_*%, %audioN_*% and each %display_*% from the POI's medias, map, text, video and related POIs. */
    @Test
    public void templateIsFilledFromThePoi() throws Exception {
        String page = shadowOf((WebView) new Poi().open(4).find(R.id.poi_web_view)).getLastLoadDataWithBaseURL().data;
        // Sections with content for the POI get display:inherit, the video one gets display:none,
        // and the related link goes through the script bridge rather than a plain URL.
        for (String part : new String[]{"<img src=\"media15_XL.jpg\" alt=\"Vue d'ensemble\">", "<p>Grand sceau, présenté dans le parcours « Chefs-d'œuvre ».</p><p>Grand sceau est l'une",
                "<p style=\"%display_audio%\"><a href=\"audio://main\">&#9654; Vue d'ensemble</a>",
                "<a style=\"display:inherit;\" href=\"slideshow://main\">", "<a style=\"display:inherit;\" href=\"map://main\">",
                "<a style=\"display:inherit;\" href=\"transcript://main\">", "<a style=\"display:none;\" href=\"video://main\">",
                "<a style=\"display:inherit;\" href=\"javascript:App.openUrl('related://main')\">"}) {
            assertTrue(part + " in " + page, page.contains(part));
        }
    }

    @Test
    public void webPageLoadsLocallyOrWithProgressAndPassesLinks() throws Exception {
        Poi poi = new Poi();
        // View controller 12 shows a page bundled in the app assets, loaded by its android_asset
        // file URL.
        poi.main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(12));
        Screens.idle(2);
        WebView web = poi.find(R.id.web_view);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        // The #external_link form is sent to another app with ACTION_VIEW rather than loaded in
        // place.
        tapLink(web, "https://www.example.org/#external_link");
        Intent browser = shadowOf(poi.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/#external_link", browser.getAction() + " " + browser.getDataString());
        ((JavascriptInterface) shadowOf(web).getJavascriptInterface("App")).openUrl("poi://4");
        Screens.idle(2);
        assertTrue(poi.shown() instanceof POIWebViewFragment);

        // View controller 23 loads a remote address.
        poi.main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(23));
        Screens.idle(2);
        assertTrue(poi.shown() instanceof WebViewFragment);
        web = poi.find(R.id.web_view);
        assertEquals("https://www.example.org/", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("App")); // a remote page gets neither the bridge nor file access
        assertFalse(web.getSettings().getAllowFileAccess());
        View progress = poi.find(R.id.webview_loader);
        // The loader shows until the chrome client reports 100, the finished value.
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // Even without the bridge, a tapped app link still reaches the POI.
        tapLink(web, "poi://1");
        assertTrue(poi.texts().startsWith("Bouddha Amida|"));

        poi.main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(12));
        Screens.idle(2);
        web = poi.find(R.id.web_view);
        assertNotNull(shadowOf(web).getJavascriptInterface("App"));
        ((WebViewFragment) poi.shown()).onUrlCall("https://www.example.org/", true); // the page moves itself (script, redirect)
        assertNull(shadowOf(web).getJavascriptInterface("App"));
        assertFalse(web.getSettings().getAllowFileAccess());
    }
}

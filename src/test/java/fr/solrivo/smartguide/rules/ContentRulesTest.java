/*
 * Checks the data rules of the content that the Application's start loads: POI numbering across
 * tours, tour filtering by active tags and the stored filter mode, the language chosen for beacon
 * messages, the main media picked by RestrictedTourPOI and its copied lists, and title fallback
 * and style lookup. Every test reads the AppContent singleton through content(). The tag test
 * removes the filter preference in a finally block and clears its tags at the end. The beacon test
 * writes a package folder under the external files directory and reloads session 1 from it through
 * MainApp.getNewSession.
 */
package fr.solrivo.smartguide.rules;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Issue 2: the data rules the jobs rest on, on what the Application's own start loads (session 0,
 * the shipped French content: tours 1 [1..7], 2 [8,9,10], 3 [11,12], 4 [8,9]).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /**
     * Read on each call, so each helper use sees the singleton as it stands, including after a new
     * session has been loaded.
     */
    private static AppContent content() {
        return AppContent.getInstance();
    }

    /**
     * Linear search over the loaded beacons by idx. Returns null when no beacon has that idx, so a
     * missing beacon fails as a NullPointerException at the field read rather than as an assertion
     * message.
     */
    private static Beacon beacon(int idx) {
        for (Beacon beacon : content().getBeacons()) if (beacon.idx == idx) return beacon;
        return null;
    }

    @Test
    public void poisAreNumberedFromOneInTourOrderAndAPoiInTwoToursKeepsTheLaterNumber() {
        // POIs 1 to 12 keep their place in tour order. Tour 4 [8,9] comes after tour 3 [11,12], so
        // counting goes on from 13: POI 8 becomes 13 and POI 9 becomes 14, replacing the numbers
        // they first got in tour 2.
        assertEquals(1, content().getPOI(1).poi_index);
        assertEquals(10, content().getPOI(10).poi_index);
        assertEquals(12, content().getPOI(12).poi_index);
        assertEquals(13, content().getPOI(8).poi_index);
        // Every map point of POI 8 carries the renumbered index as its title, not the first-seen
        // 8.
        for (Map.MapPoint point : content().getPOI(8).map_points) assertEquals("13", point.title);
        assertEquals("14", content().getPOI(9).map_points.get(0).title);
    }

    @Test
    public void activeTagsFilterATourByTheStoredMode() {
        // Kept so the end of the test can check that once the tags are cleared, getTour returns
        // this very object again.
        Tour tour = content().getTour(1);
        content().addActiveTag("p_ancient");
        content().addActiveTag("m_bronze");
        try {
            SharedPref.write("SHARED_PREF_FILTER_MODE", "or"); // any tag active
            // With "or", POIs 3, 6 and 7 carry neither active tag and drop out. The untagged 11
            // and 12 also fail, which leaves tour 3 empty.
            assertEquals(Arrays.asList(1, 2, 4, 5), content().getTour(1).pois_idx);
            assertEquals(Collections.emptyList(), content().getTour(3).pois_idx);
            SharedPref.write("SHARED_PREF_FILTER_MODE", "and"); // every tag of the POI active
            // POI 4 drops out because it has a tag that is not active. The untagged 11 and 12
            // pass, because every tag they carry (none) is active.
            assertEquals(Arrays.asList(1, 2, 5), content().getTour(1).pois_idx);
            assertEquals(Arrays.asList(11, 12), content().getTour(3).pois_idx);
            SharedPref.write("SHARED_PREF_FILTER_MODE", "exact_and"); // ... and every active tag on the POI
            // POI 5 drops out: all its tags are active, but it lacks one of the two active tags.
            assertEquals(Arrays.asList(1, 2), content().getTour(1).pois_idx);
            assertEquals(Collections.emptyList(), content().getTour(3).pois_idx); // untagged POIs
            SharedPref.write("SHARED_PREF_FILTER_MODE", "off");
            // "off" ignores the active tags, which are still set at this point.
            assertEquals(tour.pois_idx, content().getTour(1).pois_idx);
        } finally {
            // SharedPref outlasts the test, so the mode is removed even when an assertion throws.
            SharedPref.remove("SHARED_PREF_FILTER_MODE");
        }
        // Reached only when every assertion passes. After clearing, the unfiltered Tour object
        // read before any tag was added comes back.
        content().clearActiveTag();
        assertSame(tour, content().getTour(1));
    }

    @Test
    public void beaconNotificationsFollowTheContentLanguageWithEnglishWhenNoneIsSet() throws Exception {
        assertEquals("Bienvenue", beacon(1).message_title); // app_description.json: "fr"
        assertEquals("poi://1", beacon(1).button_url);
        assertEquals("Le jardin", beacon(2).message_title);

        // A package session (storage 3) whose description names no language, then Korean, which beacon 2 lacks.
        Application app = RuntimeEnvironment.getApplication();
        // new File(name).getName() flattens the copied assets into the folder's top level, so
        // fr/app_content.json lands as app_content.json.
        File dir = new File(app.getExternalFilesDir(null), "pkg");
        dir.mkdirs();
        for (String name : new String[]{"app_structure.json", "beacon_notifications.json", "fr/app_content.json"}) {
            Files.copy(app.getAssets().open(name), new File(dir, new File(name).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File description = new File(dir, "app_description.json");
        // An empty JSON object names no content_language, so the English text is chosen.
        Files.write(description.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // Storage 3 with folder "pkg" loads the files just written into session 1, and beacon()
        // then reads the reloaded content.
        MainApp.getNewSession(1, "pkg", 3, app);
        assertEquals("Welcome", beacon(1).message_title);
        Files.write(description.toPath(), "{\"content_language\":\"ko\"}".getBytes(StandardCharsets.UTF_8));
        MainApp.getNewSession(1, "pkg", 3, app);
        assertEquals("환영합니다", beacon(1).message_title);
        // Beacon 2 has no Korean entry, so its title is null rather than falling back to English
        // or French.
        assertNull(beacon(2).message_title);
    }

    @Test
    public void restrictedPoiPicksTheFirstPlayerMediaOfEachCategoryAndOwnsItsCopies() throws Exception {
        // POI 4: player HTML 40, image 15, audio 20; list 13; additional 11
        RestrictedTourPOI seal = new RestrictedTourPOI(content().getPOI(4), 1);
        // Each main* call takes the first player media of its category: image 15, audio 20, HTML
        // 40. POI 4 has no video role, so mainVideo is null. Only the additional role (11) is
        // counted, not list 13.
        assertEquals(15, seal.mainPhoto().idx);
        assertEquals(20, seal.mainAudio().idx);
        assertEquals(40, seal.mainHTML().idx);
        assertNull(seal.mainVideo());
        assertEquals(1, seal.additionalMediasCount());
        assertEquals(30, new RestrictedTourPOI(content().getPOI(7), 1).mainVideo().idx);
        assertEquals(3, new RestrictedTourPOI(content().getPOI(1), 1).additionalMediasCount()); // two images, one audio

        // The POI screen edits its copy's lists; the carousel retags a cloned role as ImageVideo.
        seal.related_pois_idx.add(99);
        assertFalse(content().getPOI(4).related_pois_idx.contains(99));
        Media.MediaRole role = (Media.MediaRole) content().getPOI(6).medias_roles.get(0).clone();
        role.media.media_category = Media.MediaCategory.MediaCategoryImageVideo;
        // mainPhoto is still 10 after the clone's media was retagged, so that change does not
        // reach the POI read from the content.
        assertEquals(10, new RestrictedTourPOI(content().getPOI(6), 1).mainPhoto().idx);
    }

    @Test
    public void titlesFallBackAndStylesAreFoundBySimpleThenFullClassName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("TITLE_KEYPAD", AppStructure.getInstance().getViewControllerDescription(1).getTabTitle(app));
        // A description with no data yields an empty title, not null.
        assertEquals("", new ViewControllerDescription().getTitle(app));

        AppSession session = MainApp.getSession(0); // style "AppSession"
        assertEquals("#12303D", session.COLOR_STATUS_BAR);
        assertEquals(18, session.TITLE_FONT_SIZE);
        // The style applies when its action equals the session's full class name: the bar colour
        // returns from #000000 to #12303D. With any other name initDesign leaves the reset value
        // as it is.
        ClassStyleDescription style = AppStructure.getInstance().getClassStyleDescription("AppSession");
        style.action = AppSession.class.getName();
        session.COLOR_STATUS_BAR = "#000000";
        session.initDesign();
        assertEquals("#12303D", session.COLOR_STATUS_BAR);
        style.action = "OtherSession";
        session.COLOR_STATUS_BAR = "#000000";
        session.initDesign();
        assertEquals("#000000", session.COLOR_STATUS_BAR);
    }
}

/*
 * Robolectric tests that drive the launched app through tag filtering, map screens with pins and
 * callouts, a looping panorama, and tabbed or flippable containers, then check what is on screen
 * and in the AppContent and SharedPref state. Each test reaches a screen through open, which
 * launches past the splash once and then swaps in a view controller from AppStructure, so later
 * calls in the same test share one activity and its filter state. The view helpers walk the decor
 * view tree: all collects visible views of a type, one takes the first, and text finds a label by
 * its exact text. pins, spot and pin read or click the tagged ImageViews inside the SMAMapView.
 * The expected titles, counts and coordinates come from the shipped content.
 */
package fr.solrivo.smartguide.maps;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 tag filter, J13 maps, J14 panorama, J15 sub-tabs and flip, from the launcher on the shipped content. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * JUnit 4 builds a new instance for each test, so this starts null in every test and is set by
     * the first open or directly by the test.
     */
    private MainActivity main;

    /**
     * A launch happens only while main is null, so successive calls navigate inside one activity
     * and active tags set on one screen still apply on the next. vc is the view controller index
     * looked up in AppStructure.
     */
    private void open(int vc) throws Exception {
        if (main == null) main = Screens.launchPastSplash();
        main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(vc));
        Screens.idle(2);
    }

    /**
     * Depth-first and pre-order, so a parent comes before its children and results follow tree
     * order, which is the order pins() reports. A view is kept only if its own visibility is
     * VISIBLE, but recursion still enters hidden or gone groups, because the parent's visibility
     * is never checked.
     */
    private <T extends View> List<T> all(Class<T> type, View root) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) found.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(type, ((ViewGroup) root).getChildAt(i)));
        return found;
    }

    /**
     * get(0) throws IndexOutOfBoundsException when no visible view of the type exists; it never
     * returns null.
     */
    private <T extends View> T one(Class<T> type) {
        return all(type, main.getWindow().getDecorView()).get(0);
    }

    /**
     * The match is on the whole text and the first one in tree order wins. A miss fails with every
     * text on screen, as listed by Screens.texts, so the failure shows what was there instead.
     */
    private TextView text(String text) {
        for (TextView view : all(TextView.class, main.getWindow().getDecorView())) if (view.getText().toString().equals(text)) return view;
        throw new AssertionError(text + " not in " + Screens.texts(main));
    }

    /** The POI idx of each pin of the map. */
    private List<Object> pins() {
        List<Object> pins = new ArrayList<>();
        // Only ImageViews that carry a tag count, so untagged images inside the map are skipped.
        // The tags come back in tree order, for example [1, 2, 5] after the bronze filter.
        for (ImageView pin : all(ImageView.class, one(SMAMapView.class))) if (pin.getTag() != null) pins.add(pin.getTag());
        return pins;
    }

    /** Where a pin stands, as parts of the map's width and height. */
    private float[] spot(int poiIdx) {
        SMAMapView map = one(SMAMapView.class);
        for (ImageView pin : all(ImageView.class, map)) {
            // x is the pin's horizontal centre and y its bottom edge, each divided by the map's
            // scaled size. Example: a pin 40 wide with left 380 on a map scaled to 800 gives (380
            // + 20) / 800 = 0.5.
            if (pin.getTag().equals(poiIdx)) return new float[]{(pin.getLeft() + pin.getWidth() / 2f) / map.getScaledWidth(), (float) pin.getBottom() / map.getScaledHeight()};
        }
        throw new AssertionError("no pin " + poiIdx);
    }

    private void pin(int poiIdx) {
        // Every matching pin is clicked, not only the first. poiIdx is boxed to an Integer, so
        // only a tag equal to that Integer matches.
        for (ImageView pin : all(ImageView.class, one(SMAMapView.class))) if (pin.getTag().equals(poiIdx)) pin.performClick();
        Screens.idle(1);
    }

    /** Draws the view as the screen does, then taps it. */
    private static void tap(View view, float x, float y) {
        // The bitmap is sized to the view and then discarded. createBitmap throws
        // IllegalArgumentException if the view has zero width or height, so the view must already
        // be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and position, making a zero-length tap. x and y are in
        // the view's own pixel coordinates, and both events go straight to dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle(2);
    }

    @Test
    public void j12TagFilterNarrowsMapsAndLists() throws Exception {
        // Clicking the parent of the Bronze label, which is its row, makes m_bronze the only
        // active tag. The mode read afterwards defaults to "off", so the check proves the row also
        // wrote "or".
        open(11);
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("Période", "Antiquité", "Époque moderne", "Matériau", "Bronze", "Pierre")));
        ((View) text("Bronze").getParent()).performClick();
        assertEquals(Collections.singleton("m_bronze"), AppContent.getInstance().getActiveTagsCode());
        assertEquals("or", SharedPref.read("SHARED_PREF_FILTER_MODE", "off"));

        // Map 4 keeps only the pins of bronze POIs, 1, 2 and 5, and its count line reads 3. List
        // view controller 17 applies the same filter, so it drops Grand sceau.
        open(4);
        assertEquals(Arrays.asList(1, 2, 5), pins());
        assertTrue(Screens.texts(main).contains("3 résultats correspondants"));
        open(17);
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("3 résultats correspondants", "Salle des bronzes")));
        assertFalse(Screens.texts(main).contains("Grand sceau"));

        open(11);
        // The reset button empties the active tags. Map 4 then shows all 7 pins and hides its
        // filter bar.
        main.findViewById(R.id.tag_filter_reset).performClick();
        assertTrue(AppContent.getInstance().getActiveTagsCode().isEmpty());
        open(4);
        assertEquals(7, pins().size());
        assertEquals(View.GONE, main.findViewById(R.id.filter_bar).getVisibility());
    }

    @Test
    public void tagFilterModes() {
        // No screen is opened here. With p_ancient and m_bronze both active, getTour(1).pois_idx
        // changes with the mode in SharedPref alone: or keeps 1, 2, 4 and 5, and keeps 1, 2 and 5,
        // exact_and keeps 1 and 2, and off keeps all 7.
        AppContent content = AppContent.getInstance();
        content.addActiveTag("p_ancient");
        content.addActiveTag("m_bronze");
        String[] modes = {"or", "and", "exact_and", "off"};
        List<?>[] kept = {Arrays.asList(1, 2, 4, 5), Arrays.asList(1, 2, 5), Arrays.asList(1, 2), Arrays.asList(1, 2, 3, 4, 5, 6, 7)};
        for (int i = 0; i < modes.length; i++) {
            SharedPref.write("SHARED_PREF_FILTER_MODE", modes[i]);
            // The mode is used as the assertion message, so a failure names the mode that broke.
            assertEquals(modes[i], kept[i], content.getTour(1).pois_idx);
        }
    }

    @Test
    public void j13MapPinCalloutPoiAndSinglePoiMap() throws Exception {
        open(4);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), pins());
        // Clicking pin 2's callout opens its POI, whose first text is the title. From there,
        // poi_button_map opens a map holding only pin 2, with the callout labelled "1.02 -
        // Brûle-parfum".
        pin(2);
        one(CalloutView.class).performClick();
        Screens.idle(2);
        assertEquals("Brûle-parfum", Screens.texts(main).get(0));

        main.findViewById(R.id.poi_button_map).performClick();
        Screens.idle(2);
        assertEquals(Collections.singletonList(2), pins());
        assertTrue(Screens.texts(main).contains("1.02 - Brûle-parfum"));
        one(CalloutView.class).performClick();
        Screens.idle(2);
        // After the single-POI map's callout is clicked, exactly one visible SMAMapView must
        // remain.
        assertEquals(1, all(SMAMapView.class, main.getWindow().getDecorView()).size());
    }

    @Test
    public void pinPlacementWithAndWithoutCalibration() throws Exception {
        open(21);
        // Map 2 has three calibration points: POI 8 stands at its latitude/longitude (0.25, 0.2), not at map_x/map_y (0.25, 0.4).
        assertEquals(0.25, spot(8)[0], 0.01);
        assertEquals(0.2, spot(8)[1], 0.01);
        // Map 4 has no calibration points, so pin 2 stands at its map_x/map_y of (0.5, 0.25).
        open(4);
        assertEquals(0.5, spot(2)[0], 0.01);
        assertEquals(0.25, spot(2)[1], 0.01);
        // A tag change redraws the pins, still at map_x/map_y on this map without calibration.
        SharedPref.write("SHARED_PREF_FILTER_MODE", "or");
        AppContent.getInstance().addActiveTag("m_bronze");
        Screens.idle(1);
        // The tag is added straight to AppContent with no click, and the pins already on screen
        // change without reopening the map.
        assertEquals(Arrays.asList(1, 2, 5), pins());
        assertEquals(0.5, spot(2)[0], 0.01);
        assertEquals(0.25, spot(2)[1], 0.01);
    }

    @Test
    public void tourChangeLeavesAMapWithoutViewControllerAsItIs() throws Exception {
        main = Screens.launchPastSplash();
        // commitNow attaches the MapFragment synchronously, built by newInstance with no view
        // controller description. The tag change then reaches a map that has none, and the test
        // passes if nothing throws and the tag stays active.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MapFragment.Companion.newInstance()).commitNow();
        AppContent.getInstance().addActiveTag("m_bronze");
        Screens.idle(1);
        assertEquals(Collections.singleton("m_bronze"), AppContent.getInstance().getActiveTagsCode());
    }

    @Test
    public void j13MapGpsShowsVisitorPosition() throws Exception {
        // Fine location is granted before the map opens. After the simulated fix, the pin tagged
        // -1, the visitor's position, follows map 5's POIs 8, 9 and 10 and stands at the map's
        // centre, (0.5, 0.5).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(5);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.879);
        here.setLongitude(2.309);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Screens.idle(1);
        assertEquals(Arrays.asList(8, 9, 10, -1), pins());
        assertEquals(0.5, spot(-1)[0], 0.01);
        assertEquals(0.5, spot(-1)[1], 0.01);
    }

    @Test
    public void j13MapBeaconFollowsTheVisitorsBeacon() throws Exception {
        // Bluetooth is enabled before map 6 opens, when it still shows all 7 pins. Once one ranged
        // beacon is delivered through the BeaconManager test hook, the map switches to the one
        // holding POIs 8, 9 and 10.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        open(6);
        assertEquals(7, pins().size());
        BeaconManager.deliverRangedBeacons(Collections.singletonList(new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 100, 2, -50)));
        Screens.idle(2);
        assertEquals(Arrays.asList(8, 9, 10), pins());
    }

    @Test
    public void j13MapboxMarkerCalloutOpensPoi() throws Exception {
        open(7);
        MapView map = one(MapView.class);
        // Taps are in pixels, so dp values are multiplied by the density. At a density of 2 the
        // first tap, on the marker, lands at (96, 96), and the second, on its callout 28dp higher,
        // at (96, 40).
        float dp = map.getResources().getDisplayMetrics().density;
        // POI 8 is the north-west marker, drawn at the 48dp margin; its callout sits just above it.
        tap(map, 48 * dp, 48 * dp);
        tap(map, 48 * dp, 20 * dp);
        assertEquals("Le bassin", Screens.texts(main).get(0));
    }

    @Test
    public void j14PanoramaLoopsAndCalloutOpensPoi() throws Exception {
        open(8);
        ViewGroup container = main.findViewById(R.id.fragment_panorama_container);
        List<ImageView> pins = new ArrayList<>();
        // Panorama pins are the ImageViews in the container that have no id, and there are 4 of
        // them. Scrolling to x = 10, near the left end, wraps round to three quarters of the
        // container's width. For example, a container 4000 wide ends at 3000; the values are
        // compared as doubles within 1 pixel.
        for (ImageView view : all(ImageView.class, container)) if (view.getId() == View.NO_ID) pins.add(view);
        assertEquals(4, pins.size());
        HorizontalScrollView scroll = main.findViewById(R.id.fragment_panorama_scroll_view);
        scroll.setScrollX(10);
        assertEquals(container.getWidth() * 3 / 4, scroll.getScrollX(), 1);

        // Tapping the second pin shows its callout, and clicking the callout opens the POI "Vue du
        // nord".
        pins.get(1).performClick();
        Screens.idle(1);
        assertTrue(Screens.texts(main).contains("Vue du nord"));
        one(CalloutView.class).performClick();
        Screens.idle(2);
        assertEquals("Vue du nord", Screens.texts(main).get(0));
    }

    @Test
    public void j15SubTabsOverPagerOrContainer() throws Exception {
        open(9);
        TabLayout tabs = main.findViewById(R.id.tab_frag);
        assertEquals(3, tabs.getTabCount());
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        long t = SystemClock.uptimeMillis();
        // The down event at (5, 5) is sent straight to the pager's onTouchEvent, not through
        // dispatch, so only the pager's own answer is checked.
        assertFalse("a map among the tabs stops the swipe", one(SMAViewPager.class).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("Liste", "Plan", "Balises", "Bouddha Amida")));

        // View controller 22 has four tabs, which scroll instead of staying fixed. Because all()
        // counts only visible views, no map shows until the second tab is clicked; then all 7 pins
        // appear.
        open(22);
        tabs = main.findViewById(R.id.tab_frag);
        assertEquals(4, tabs.getTabCount());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        assertEquals(0, all(SMAMapView.class, main.getWindow().getDecorView()).size());
        tabs.getTabAt(1).view.performClick();
        Screens.idle(2);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), pins());
    }

    @Test
    public void j15FlipSwapsChildrenAndTitle() throws Exception {
        open(10);
        assertEquals(Arrays.asList("Liste", "Le bassin"), Screens.texts(main).subList(0, 2));
        View action = main.findViewById(R.id.btn_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        // Each click on btn_action swaps the shown child and the title, from Liste to Plan and
        // back. After the swap back, findViewById finds no map at all: it is removed, not just
        // hidden, since findViewById also finds hidden views.
        action.performClick();
        Screens.idle(2);
        assertEquals("Plan", Screens.texts(main).get(0));
        assertEquals(Arrays.asList(8, 9, 10), pins());
        action.performClick();
        Screens.idle(2);
        assertEquals("Liste", Screens.texts(main).get(0));
        assertNull(main.findViewById(R.id.map));
    }
}

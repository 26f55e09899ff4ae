/*
 * Each test starts from the launcher, passes the splash and lands on MainActivity, then opens
 * shipped view controllers by index and drives them with clicks, search queries and keypad digits.
 * It reads back visible texts and view states. The screen under test is the primary navigation
 * fragment in the child manager of nav_host_fragment, and every lookup goes through it, so it sees
 * only the current screen. Each tap or open idles the main looper afterwards, so later reads see
 * the settled UI. Favorites are cleared around each test because their store outlives a single
 * test.
 */
package fr.solrivo.smartguide.browse;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.fragment.KeypadPOIFragment;
import fr.solrivo.smartguide.ui.fragment.ListPOISearchFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.utils.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5 tour list, J6 search, J7 keypad, J11 favorites, from the drawer home on the shipped (French) content. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private MainActivity main;

    @Before
    public void home() throws Exception {
        Favorites.clearFavorites(); // SharedPref keeps the first Application's store from test to test
        main = Screens.launchPastSplash();
    }

    @After
    public void clear() {
        // Clearing again afterwards leaves the store empty for whatever test runs next, including
        // tests in other classes that share the store.
        Favorites.clearFavorites();
    }

    /** Opens a shipped view controller as the drawer does. */
    private void open(int vcIdx) {
        // The two idle seconds let the fragment transaction commit and the new screen bind its
        // content before anything is read.
        main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(vcIdx));
        Screens.idle(2);
    }

    /**
     * The fragment at nav_host_fragment only hosts screens, so the shown screen is taken from its
     * child manager. Text outside that fragment's view, such as the no-favorites message in j6,
     * has to be read with Screens.texts(main).
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private List<String> texts() {
        return Screens.texts(shown().requireView());
    }

    /**
     * The view type is inferred at each call site and is not checked here. An id absent from the
     * shown screen gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return shown().requireView().findViewById(id);
    }

    private void tap(int id) {
        tap(find(id));
    }

    private void tap(View view) {
        view.performClick();
        Screens.idle(2);
    }

    /** The row at an adapter position of the shown list. */
    private View row(int position) {
        // A RecyclerView binds holders only for rows near the visible range.
        // findViewHolderForAdapterPosition returns null for any other row, so the scroll and the
        // idle must come before the lookup, or itemView throws.
        RecyclerView list = find(R.id.list);
        list.scrollToPosition(position);
        Screens.idle(1);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void type(String digits) {
        // Each digit is turned into the resource id named pad_<digit>; for example, "103" taps
        // pad_1, pad_0 and pad_3, with two idle seconds after each.
        for (char c : digits.toCharArray()) tap(find(main.getResources().getIdentifier("pad_" + c, "id", main.getPackageName())));
    }

    /** Idxs of the visible pins of the mini map. */
    private static void pins(View view, List<Object> found) {
        // A hidden view hides its whole subtree, so pins under it are not counted.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any visible view tagged with an Integer counts as a pin.
        if (view.getTag() instanceof Integer) found.add(view.getTag());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pins(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void j5TourListOpensPoiWithPreviousNext() {
        open(2); // tours ["Chefs-d'œuvre", 1, "Jardin", 2, "Favoris", -1], cartel numbers in the titles, bottom bar
        assertTrue(texts().containsAll(List.of("Chefs-d'œuvre", "101 - Bouddha Amida", "1.02 - Brûle-parfum")));
        // Position 1, not 0, opens Bouddha Amida, so the list has one row before the tour's first
        // POI.
        tap(row(1));
        assertTrue(texts().contains("Bouddha Amida"));
        assertEquals(View.INVISIBLE, find(R.id.bottom_bar_previous_container).getVisibility()); // first of its tour
        tap(R.id.bottom_bar_next_container);
        assertTrue(texts().contains("Brûle-parfum"));
    }

    @Test
    public void j6SearchMiniMapKeypadAndFavoritesBar() {
        open(3);
        ((SearchView) find(R.id.searchView)).setQuery("CERAM", false);
        Screens.idle(2);
        assertTrue(texts().contains("Céramiques"));
        assertFalse(texts().contains("Bouddha Amida"));
        List<Object> pins = new ArrayList<>();
        pins(find(R.id.map_container), pins);
        // The mini map shows only the pin tagged 6, so it follows the filtered results rather than
        // all POIs.
        assertEquals(List.of(6), pins);
        tap(R.id.filter_button_container); // no favorites yet
        assertTrue(Screens.texts(main).contains(main.getString(R.string.NO_FAVORITES_POI)));
        tap(R.id.explore_map_button);
        assertTrue(shown() instanceof MapFragment);
        // Going back returns to the search screen, where the keypad button is looked up.
        main.onBackPressed();
        Screens.idle(2);
        tap(R.id.keypad_button_container);
        assertTrue(shown() instanceof KeypadPOIFragment);
    }

    @Test
    public void j7KeypadNumberOpensPoi() {
        open(1);
        type("103"); // cartel "10 3"
        assertTrue(texts().contains("Paravent aux grues"));
        // The title was already in the keypad preview. The fragment check is what shows that OK
        // left the keypad and opened the POI.
        tap(R.id.pad_ok);
        assertTrue(texts().contains("Paravent aux grues"));
        assertFalse(shown() instanceof KeypadPOIFragment);
    }

    @Test
    public void j11BookmarkedPoiInFavoritesList() {
        open(15); // "More screens" -> "Favoris": tour -1 in a 2-column grid
        tap(row(2));
        // With nothing bookmarked yet, the favorites entry shows its empty-state text.
        assertTrue(texts().contains(main.getString(R.string.NO_FAVORITES_POI)));
        open(2);
        tap(row(1));
        tap(R.id.poi_button_favorite);
        open(15);
        tap(row(2));
        // After one bookmark, the empty state is gone, the grid has two columns, and its first row
        // opens that POI.
        assertEquals(View.GONE, ((TextView) find(R.id.fragment_list_empty_state)).getVisibility());
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) find(R.id.list)).getLayoutManager()).getSpanCount());
        tap(row(0));
        assertTrue(texts().contains("Bouddha Amida"));
    }

    @Test
    public void searchMatchesTitleWithoutAccentsOrCaseOrByCartelNumber() {
        open(3);
        ListPOISearchFragment search = (ListPOISearchFragment) shown();
        String[][] cases = {{"brule", "Brûle-parfum"}, {"ALLÉE", "L'allée des lanternes"}, {"1.02", "Brûle-parfum"},
                {"10 3", "Paravent aux grues"}, {"203", "L'allée des lanternes"}, {"xyz", null}};
        // The query string is the assertion message, so a failure names the query. A null expected
        // title means no result. For example, "1.02", written with its dot, and "10 3", with its
        // space, both match by cartel number.
        for (String[] c : cases) assertEquals(c[0], c[1] == null ? List.of() : List.of(c[1]), titles(search, c[0]));
        // Adding the unknown idx 99 to a tour must neither fail nor add a row: "203" still yields
        // exactly one title.
        AppContent.getInstance().getTour(2).pois_idx.add(99); // a tour listing a POI the content lacks
        assertEquals(List.of("L'allée des lanternes"), titles(search, "203"));
    }

    @Test
    public void reusedRowsShowTheSubtitleOfTheirNewPoi() {
        // POI 1 now has no subtitle. A row bound to it for the first query and reused for the
        // second query must show the new POI's subtitle again.
        AppContent.getInstance().getPOI(1).subtitle = "";
        open(3);
        SearchView search = find(R.id.searchView);
        search.setQuery("bouddha", false);
        Screens.idle(2);
        search.setQuery("brule", false);
        Screens.idle(2);
        assertTrue(texts().contains("Chine, IIe siècle av. J.-C."));
    }

    @Test
    public void reboundCardRowsKeepOneDrawListenerEach() throws Exception {
        open(20); // tour 2 as cards with local images
        RecyclerView list = find(R.id.list);
        // The listener count is read by reflection from the platform's private field
        // mOnDrawListeners. An equal count after three full rebinds shows that each rebind leaves
        // one draw listener per row, not one more each time.
        Field listeners = ViewTreeObserver.class.getDeclaredField("mOnDrawListeners");
        listeners.setAccessible(true);
        int shown = ((List<?>) listeners.get(list.getViewTreeObserver())).size();
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            Screens.idle(1);
        }
        assertEquals(shown, ((List<?>) listeners.get(list.getViewTreeObserver())).size());
    }

    private static List<String> titles(ListPOISearchFragment search, String query) {
        List<String> titles = new ArrayList<>();
        // Rows without a title are skipped, so only titled rows are compared.
        for (SMADataView row : search.getDataView(query)) if (row.getTitle() != null) titles.add(row.getTitle());
        return titles;
    }

    @Test
    public void keypadMatchesCartelNumbersWithoutDotsAndSpaces() {
        open(1);
        type("102"); // cartel "1.02"
        assertTrue(texts().contains("Brûle-parfum"));
        assertTrue(find(R.id.pad_ok).isEnabled());
        // Typing 9 gives "1029", which matches nothing, so OK is disabled.
        type("9");
        assertTrue(texts().contains(main.getString(R.string.KEYPAD_NO_MATCH)));
        assertFalse(find(R.id.pad_ok).isEnabled());
        // Four deletes clear the four typed digits, which brings back the no-input prompt.
        for (int i = 0; i < 4; i++) tap(R.id.pad_delete);
        assertTrue(texts().contains(main.getString(R.string.KEYPAD_NO_INPUT)));
        // Input stops at nine digits, so the tenth, 0, is dropped.
        type("1234567890"); // 9 digits at most
        assertEquals("123456789", ((TextView) find(R.id.pad_input)).getText().toString());
    }

    @Test
    public void favoritesAddRemoveAndSurviveRestart() throws Exception {
        open(2);
        tap(row(1)); // Bouddha Amida, tour 1
        tap(R.id.poi_button_favorite);
        // Toggling the button twice returns the store to empty, and entries are kept in the order
        // they were added.
        assertEquals("/1:1", Favorites.getFavorites());
        tap(R.id.poi_button_favorite);
        assertEquals("", Favorites.getFavorites());
        tap(R.id.poi_button_favorite);
        tap(R.id.bottom_bar_next_container); // Brûle-parfum
        tap(R.id.poi_button_favorite);
        assertEquals("/1:1/1:2", Favorites.getFavorites());
        open(3);
        tap(R.id.filter_button_container); // the search bar's favorites toggle
        // With an empty query and the favorites toggle on, the search lists exactly the two
        // bookmarked POIs.
        assertEquals(List.of("Bouddha Amida", "Brûle-parfum"), titles((ListPOISearchFragment) shown(), ""));
        RuntimeEnvironment.getApplication().onCreate(); // restart: the Application reads the content again
        main = Screens.launchPastSplash();
        // After the restart, row 1 of this list is Brûle-parfum, bookmarked before it.
        // Un-bookmarking it leaves one item, so favorites survived the restart and removal takes
        // effect at once.
        open(24);
        tap(row(1));
        assertTrue(texts().contains("Brûle-parfum"));
        tap(R.id.poi_button_favorite);
        open(24);
        assertEquals(1, ((RecyclerView) find(R.id.list)).getAdapter().getItemCount());
    }
}

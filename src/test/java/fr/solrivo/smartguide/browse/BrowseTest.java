package fr.solrivo.smartguide.browse;

import android.view.View;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5 tour list, J6 search, J7 keypad, J11 favorites, on the shipped content (French session, drawer home). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private MainActivity main;

    @Before
    public void home() throws Exception {
        Favorites.clearFavorites(); // SharedPref keeps the first Application's store across tests
        main = Screens.launchPastSplash();
    }

    @After
    public void clear() {
        Favorites.clearFavorites();
    }

    /** Opens a shipped view controller as the drawer and the lists do. */
    private Fragment open(int vcIdx) {
        main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(vcIdx));
        Screens.idle(2);
        return shown();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private List<String> texts() {
        return Screens.texts(shown().requireView());
    }

    private void tap(View view) {
        view.performClick();
        Screens.idle(2);
    }

    /** The row at an adapter position of the shown list. */
    private View row(int position) {
        RecyclerView list = shown().requireView().findViewById(R.id.list);
        list.scrollToPosition(position);
        Screens.idle(1);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return shown().requireView().findViewById(id);
    }

    @Test
    public void j5TourListOpensPoiWithPreviousNext() {
        open(2); // "Parcours": headers and tours [Chefs-d'œuvre, 1, Jardin, 2, Favoris, -1], cartel numbers shown
        System.out.println("J5 " + texts());
        assertTrue(texts().containsAll(List.of("Chefs-d'œuvre", "101 - Bouddha Amida", "1.02 - Brûle-parfum")));
        tap(row(1));
        System.out.println("J5 poi " + shown().getClass().getSimpleName() + " " + texts());
        assertTrue(texts().contains("Bouddha Amida"));
        assertEquals(View.INVISIBLE, find(R.id.bottom_bar_previous_container).getVisibility()); // first of its tour
        tap(find(R.id.bottom_bar_next_container));
        System.out.println("J5 next " + shown().getClass().getSimpleName() + " " + texts());
        assertTrue(texts().contains("Brûle-parfum"));
    }

    @Test
    public void j6SearchMiniMapKeypadAndFavoritesBar() {
        open(3);
        SearchView search = find(R.id.searchView);
        search.setQuery("CERAM", false);
        Screens.idle(1);
        System.out.println("J6 " + texts());
        assertTrue(texts().contains("Céramiques"));
        assertFalse(texts().contains("Bouddha Amida"));
        tap(find(R.id.filter_button_container));
        System.out.println("J6 fav " + Screens.texts(main));
        assertTrue(Screens.texts(main).contains(main.getString(R.string.NO_FAVORITES_POI)));
        tap(find(R.id.explore_map_button));
        System.out.println("J6 explore " + shown().getClass().getSimpleName() + " " + Screens.texts(main));
        main.onBackPressed();
        Screens.idle(2);
        tap(find(R.id.keypad_button_container));
        System.out.println("J6 keypad " + shown().getClass().getSimpleName() + " " + Screens.texts(main));
    }

    @Test
    public void j7KeypadNumberOpensPoi() {
        open(1);
        tap(find(R.id.pad_1));
        tap(find(R.id.pad_0));
        System.out.println("J7 " + texts());
        tap(find(R.id.pad_3));
        System.out.println("J7 " + texts() + find(R.id.pad_ok).isEnabled());
        tap(find(R.id.pad_ok));
        System.out.println("J7 ok " + shown().getClass().getSimpleName() + " " + texts());
    }

    @Test
    public void j11FavoritesListOnTourMinusOne() throws Exception {
        open(15);
        System.out.println("J11 more " + texts());
        tap(row(2));
        System.out.println("J11 fav " + shown().getClass().getSimpleName() + " " + texts() + " " + find(R.id.fragment_list_empty_state).getVisibility());
        open(2);
        tap(row(1));
        tap(find(R.id.poi_button_favorite));
        System.out.println("J11 store " + Favorites.getFavorites());
        open(24);
        System.out.println("J11 fav2 " + texts() + " " + find(R.id.fragment_list_empty_state).getVisibility()
                + ((RecyclerView) find(R.id.list)).getLayoutManager());
        MainApp.appSessionList.set(0, MainApp.getNewSession(0, "", 1, RuntimeEnvironment.getApplication()));
        main = Screens.launchPastSplash();
        open(24);
        System.out.println("J11 restart " + texts());
    }
}

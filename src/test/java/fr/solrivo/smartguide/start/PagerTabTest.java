/*
 * Drives the launcher into the tab-based main screen under Robolectric and checks what it shows:
 * tab titles, toolbar text, icons swapped on selection, the action button, and where the last
 * tab's rows lead. The @Before step replaces session 0, so every test starts the app on the tabs
 * structure. The static helpers read titles and icons off live views, and current() finds the
 * shown fragment through the navigation host. Further tests cover an unrecognised action, a second
 * session, and the analytics event logged for a tab selection after a stop and restart.
 */
package fr.solrivo.smartguide.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.fragment.GenericListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J2: the tabs mode, as a structure whose action is PagerTabActivity picks it: the sample
 * app_structure_tabs.json is made the main session's structure before the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerTabTest {

    @Before
    public void tabsStructure() {
        // Runs before every test, so the launcher builds its screens from app_structure_tabs.json
        // rather than the shipped structure.
        MainApp.appSessionList.set(0, MainApp.getNewSession(0, "", 1, RuntimeEnvironment.getApplication(), "app_structure_tabs.json", "app_content.json"));
    }

    static List<String> tabTitles(MainActivity main) {
        return Screens.texts(main.findViewById(R.id.tab));
    }

    /**
     * Screens.texts gives a List, so toString wraps the texts in brackets: a toolbar holding only
     * Pavé numérique reads "[Pavé numérique]", as asserted below.
     */
    static String toolbarTitle(MainActivity main) {
        return Screens.texts(main.findViewById(R.id.toolbar)).toString();
    }

    static boolean sameImage(ImageView view, String asset) throws Exception {
        // getCurrent() resolves a container drawable to the one it draws now, so selected and
        // unselected icons can be told apart; the cast fails with ClassCastException if that
        // drawable is not a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap();
        // Bitmap.sameAs compares size, config and pixels, so the icon must match the decoded asset
        // exactly.
        return shown.sameAs(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset)));
    }

    static ImageView tabIcon(SMATabLayout tab, int position) {
        // Expects each tab to carry a custom view whose first child is the icon; a tab without a
        // custom view throws a NullPointerException here.
        return (ImageView) ((ViewGroup) tab.getTabAt(position).getCustomView()).getChildAt(0);
    }

    @Test
    public void tabsOfTheStructureWithTitlesIconsToolbarAndMore() throws Exception {
        MainActivity main = Screens.launchPastSplash();
        SMATabLayout tab = main.findViewById(R.id.tab);
        assertEquals(Arrays.asList("Pavé numérique", "Parcours", "Recherche", "Plan", "Plus"), tabTitles(main));
        assertEquals("[Pavé numérique]", toolbarTitle(main));
        // Tab 0 is selected on launch, so it shows the _selected variant while tab 1 shows its
        // plain icon; after selecting tab 1, both icons are checked again the other way round.
        assertTrue(sameImage(tabIcon(tab, 0), "tab_keypad_selected.png"));
        assertTrue(sameImage(tabIcon(tab, 1), "tab_list.png"));
        // The action button is hidden on the keypad tab and shown once Parcours is selected.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_action).getVisibility());

        tab.selectTab(1);
        Screens.idle(1);
        assertEquals("[Parcours]", toolbarTitle(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_action).getVisibility());
        assertTrue(sameImage(tabIcon(tab, 0), "tab_keypad.png"));
        assertTrue(sameImage(tabIcon(tab, 1), "tab_list_selected.png"));

        tab.selectTab(4);
        Screens.idle(1);
        assertEquals("[Plus]", toolbarTitle(main));
        GenericListFragment moreTab = null;
        // Keeps the last GenericListFragment among the shown screen's child fragments; if there is
        // none, moreTab stays null and the next line throws.
        for (Fragment page : current(main).getChildFragmentManager().getFragments()) {
            if (page instanceof GenericListFragment) moreTab = (GenericListFragment) page;
        }
        RecyclerView rows = moreTab.getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Panorama", "Onglets", "Liste et plan", "À propos"), Screens.texts(rows));
        // Row 3 is À propos, which must lead to the web view destination.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Screens.idle(2);
        assertEquals("[À propos]", toolbarTitle(main));
        assertEquals(R.id.WebViewFragment, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void unknownActionOtherSessionsAndBackToTheMainSession() throws Exception {
        // An action that no mode recognises still gives the tab screen with its five tabs.
        AppStructure.getInstance().setAction("NoSuchMode");
        MainActivity main = Screens.launchPastSplash();
        assertEquals(R.id.PagerTabFragment, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(5, tabTitles(main).size());

        // Back reloads the shipped structure (main session) and restarts the main screen on it.
        main.onBackPressed();
        Intent restart = Screens.next(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, restart.getIntExtra("extra_app_session_idx", -1));
        // BurgerActivity is the action of the shipped structure, so the tabs structure set in
        // @Before has been replaced by the reload.
        assertEquals("BurgerActivity", AppStructure.getInstance().getAction());

        // In another session (a language chosen on an in-situ device), every view controller is a tab.
        MainApp.appSessionList.add(MainApp.getNewSession(1, "", 1, RuntimeEnvironment.getApplication(), "app_structure_en.json", "app_content_en.json"));
        // Extra 1 selects the session just appended at index 1.
        MainActivity other = Screens.open(new Intent(main, MainActivity.class).putExtra("extra_app_session_idx", 1));
        // In this session Panorama takes the fifth place that Plus holds in the main session.
        assertEquals(Arrays.asList("Keypad", "Tours", "Search", "Map", "Panorama"), tabTitles(other));
        assertEquals("[Keypad]", toolbarTitle(other));
    }

    @Test
    public void afterLeavingAndComingBackEachTabSelectionIsHandledOnce() throws Exception {
        Activity splash = Screens.open(Screens.launcherIntent());
        // Waits past the splash's 5 s timer, so Screens.next finds the intent the splash started;
        // that intent then builds MainActivity.
        Screens.idle(6);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Screens.next(splash)).setup();
        Screens.idle(1);
        // A full leave-and-return cycle; if resuming registered the tab listener a second time,
        // the single selection below would log two events.
        controller.pause().stop().restart().start().resume();
        Screens.idle(1);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The analytics stub is one shared instance that keeps every event since it was made, so
        // only events after this baseline are counted.
        int before = analytics.receivedEvents().size();
        ((SMATabLayout) controller.get().findViewById(R.id.tab)).selectTab(1);
        Screens.idle(1);
        assertEquals(1, analytics.receivedEvents().size() - before); // one tab_open
        assertEquals("[Parcours]", toolbarTitle(controller.get()));
    }

    /** The screen the navigation shows now. */
    static Fragment current(MainActivity main) {
        // The nav host's child manager holds the shown destination as its primary navigation
        // fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }
}

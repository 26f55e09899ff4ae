/*
 * Checks that the structure's action selects the main screen's mode. Each launch reads the
 * NavController's current destination on nav_host_fragment. List mode shows one row per top-level
 * view controller, and a tap navigates to that screen with its title in the toolbar. The search
 * and burger actions land on their own fragments. An unknown action passed to replaceFragment
 * shows an error dialog, whose button closes it without leaving the current destination.
 */
package fr.solrivo.smartguide.start;

import android.app.Dialog;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J4: the structure's action picks the main screen's mode. The tests set the action that
 * app_structure.json would hold before the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ListModesTest {

    static int destination(MainActivity main) {
        // Id of the destination the main navigation host is currently on.
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void listModeListsTheTopLevelScreensAndATapOpensOne() throws Exception {
        AppStructure.getInstance().setAction("ListActivity");
        MainActivity main = Screens.launchPastSplash();
        assertEquals(R.id.GenericListFragment, destination(main));
        RecyclerView rows = main.findViewById(R.id.list);
        // One row per view controller of the structure, in structure order with the keypad first.
        assertEquals(AppStructure.getInstance().getViewControllers().size(), rows.getAdapter().getItemCount());
        List<String> titles = Screens.texts(rows);
        assertEquals("Pavé numérique", titles.get(0));
        assertEquals("Parcours", titles.get(1));

        // Tapping the second row, the tours screen, navigates to ListPOIFragment and sets that
        // row's title in the toolbar.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.idle(1);
        assertEquals(R.id.ListPOIFragment, destination(main));
        assertEquals("[Parcours]", Screens.texts(main.findViewById(R.id.toolbar)).toString());
    }

    @Test
    public void poiSearchDrawerAndUnknownScreenModes() throws Exception {
        AppStructure.getInstance().setAction("ListPOISearchFragment");
        MainActivity search = Screens.launchPastSplash();
        assertEquals(R.id.ListPOISearchFragment, destination(search));
        assertNotNull(search.findViewById(R.id.list));
        // Search mode lists POIs directly, so a POI title is among the texts.
        assertTrue(Screens.texts(search).contains("Bouddha Amida"));

        AppStructure.getInstance().setAction("BurgerActivity");
        MainActivity burger = Screens.launchPastSplash();
        assertEquals(R.id.BurgerFragment, destination(burger));
        assertNotNull(burger.findViewById(R.id.burger_drawer));

        ViewControllerDescription unknown = new ViewControllerDescription();
        unknown.action = "NoSuchFragment";
        burger.replaceFragment(unknown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is VIEWCONTROLLER_NOT_EXISTS filled with the unknown action name.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(burger.getString(R.string.VIEWCONTROLLER_NOT_EXISTS, "NoSuchFragment")));
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog leaves the burger screen as the current destination.
        assertEquals(R.id.BurgerFragment, destination(burger));
    }
}

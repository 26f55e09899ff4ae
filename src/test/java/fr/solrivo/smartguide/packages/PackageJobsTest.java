/*
 * Robolectric tests of the home screen, content package download, in-app purchase gating and
 * language switching, each run beside the package server that Home starts on its default port. The
 * SharedPref binding is reset around every test, so no preferences leak between tests sharing the
 * JVM. Tests launch past the splash, tap package rows by title through Home and answer the
 * dialogs. They then follow the intent the app starts, through Screens.next and Screens.open, to
 * check the next activity. Packages are checked under the app's external files folder: unpacked
 * ones in packages and download leftovers in zips.
 */
package fr.solrivo.smartguide.packages;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.BurgerFragment;
import fr.solrivo.smartguide.ui.fragment.InAppFragment;
import fr.solrivo.smartguide.utils.DialogDownload;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J3 home screen, J16 content packages, J17 in-app purchase, J18 language: from the launcher, with the package server beside the app. */
@RunWith(RobolectricTestRunner.class)
public class PackageJobsTest {
    /**
     * One server per test: it is started after the preferences are reset, and stopped with no
     * delay before the binding is dropped, so the port is free for the next test.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Home.freshPreferences(true);
        server = Home.server();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        Home.freshPreferences(false);
    }

    @Test
    public void homeListsTodaysPackagesHoursLanguagesAndDrawer() throws Exception {
        MainActivity home = Screens.launchPastSplash();
        Screens.idle(2);
        List<String> texts = Screens.texts(home);
        // In French, the home screen lists the FR, EN and KO labels and both French packages, but
        // not the English-only "The garden". The hours line must have text or else be gone.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("FR", "EN", "KO", Home.MASTERPIECES, Home.TREASURES)));
        assertFalse(texts.contains("The garden"));
        TextView hours = home.findViewById(R.id.schedule_textview);
        assertTrue(hours.getText().length() > 0 || hours.getVisibility() == View.GONE);

        Menu drawer = ((NavigationView) home.findViewById(R.id.burger_menu_layout)).getMenu();
        // The drawer has 16 items. Each item's label sits in the menu_item view of its action
        // view, not in the item title. performIdentifierAction(0, 0) navigates to the keypad
        // screen.
        assertEquals(16, drawer.size());
        assertEquals("Plan GPS", ((TextView) drawer.getItem(4).getActionView().findViewById(R.id.menu_item)).getText().toString());
        drawer.performIdentifierAction(0, 0);
        Screens.idle(1);
        assertEquals(R.id.KeypadPOIFragment, Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId());

        AppStructure.getInstance().getClassStyleDescription("BurgerActivity").descriptions.remove("list_background"); // the default background
        // A new home activity is opened from the same intent, so the drawer is rebuilt after the
        // style removal and must still hold 16 items.
        assertEquals(16, ((NavigationView) Screens.<MainActivity>open(home.getIntent()).findViewById(R.id.burger_menu_layout)).getMenu().size());
    }

    @Test
    public void packageDownloadsOpensAsSessionOneAndBackReturnsHome() throws Exception {
        MainActivity home = Screens.launchPastSplash();
        Screens.idle(2);
        Home.tap(home, Home.MASTERPIECES);
        // The first dialog text is IN_APP_DOWNLOAD_CONTENT formatted with the title and 0. After
        // confirming, the latest dialog is the DialogDownload. The session extra defaults to 0, so
        // reading 1 proves it was set.
        assertEquals(home.getString(R.string.IN_APP_DOWNLOAD_CONTENT, Home.MASTERPIECES, 0), Home.dialogTexts().get(0));
        Intent opened = Home.confirmAndWait(home);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDownload);
        assertEquals(1, opened.getIntExtra("extra_app_session_idx", 0));
        File packages = new File(home.getExternalFilesDir(null), "packages");
        // The package is unpacked to masterpieces_fr_1. The zips folder must exist and be empty:
        // list() returns null for a missing folder, and .length would then throw.
        assertTrue(new File(packages, "masterpieces_fr_1/app_structure.json").isFile());
        assertEquals(0, new File(home.getExternalFilesDir(null), "zips").list().length);

        MainActivity guide = Screens.open(opened);
        Screens.idle(2);
        assertTrue(Screens.texts(guide).containsAll(Arrays.asList("Parcours", "Bouddha Amida")));
        // Back starts a new home activity that lands on BurgerFragment. Tapping the now-installed
        // package opens session 1 straight away, with no dialog to confirm.
        guide.onBackPressed();
        MainActivity back = Screens.open(Screens.next(guide));
        Screens.idle(2);
        assertEquals(R.id.BurgerFragment, Navigation.findNavController(back, R.id.nav_host_fragment).getCurrentDestination().getId());
        Home.tap(back, Home.MASTERPIECES);
        assertEquals(1, Screens.next(back).getIntExtra("extra_app_session_idx", 0));
    }

    @Test
    public void twoStepsScreenAsksTheLanguageThenOffersTheUnpaidPackages() throws Exception {
        // The launcher action is switched before launch. The first dialog is then a language list
        // showing en and fr, and picking the second one (fr) leads to the French packages.
        AppStructure.getInstance().setAction("TwoStepsPackageActivity");
        Activity twoSteps = Screens.launchPastSplash();
        Screens.idle(2);
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("[en, fr]", Screens.texts(languages).toString());
        languages.getChildAt(1).performClick();
        Screens.idle(1);
        Home.tap(twoSteps, Home.TREASURES);
        // The unpaid package only shows PRODUCT_NOT_BOUGHT, while the free one still offers the
        // download dialog.
        assertTrue(Screens.texts(twoSteps).contains(twoSteps.getString(R.string.PRODUCT_NOT_BOUGHT)));
        Home.tap(twoSteps, Home.MASTERPIECES);
        assertEquals(twoSteps.getString(R.string.IN_APP_DOWNLOAD_CONTENT, Home.MASTERPIECES, 0), Home.dialogTexts().get(0));
    }

    @Test
    public void paidPackageStaysClosedUntilBought() throws Exception {
        MainActivity home = Screens.launchPastSplash();
        Screens.idle(2);
        // The billing manager exists, but the screen shows BILLING_CLIENT_ERROR. Tapping the paid
        // package then opens no new dialog: the latest dialog is still the earlier one.
        assertNotNull(home.getBillingManager());
        assertTrue(Screens.texts(home).contains(home.getString(R.string.BILLING_CLIENT_ERROR)));
        Object before = ShadowDialog.getLatestDialog();
        Home.tap(home, Home.TREASURES);
        assertSame(before, ShadowDialog.getLatestDialog());

        // Test only: the store answers with the product's price.
        BurgerFragment burger = Home.burger(home);
        List<SkuDetails> products = Collections.singletonList(new SkuDetails(
                "{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"2,99 €\",\"price_amount_micros\":2990000,\"price_currency_code\":\"EUR\"}"));
        // Once a product with a price arrives, tapping the row opens InAppFragment, found by its
        // tag, showing the title and "2,99 €". Buying hides the download button and creates no
        // package folder.
        burger.onProductReceived(products);
        Home.tap(home, Home.TREASURES);
        InAppFragment inApp = (InAppFragment) burger.getParentFragmentManager().findFragmentByTag("InAppFragment");
        List<String> sheet = Screens.texts(inApp.getView());
        assertTrue(sheet.toString(), sheet.contains(Home.TREASURES) && sheet.toString().contains("2,99 €"));
        inApp.getView().findViewById(R.id.in_app_buy_button).performClick();
        Screens.idle(1);
        assertEquals(View.GONE, inApp.getView().findViewById(R.id.in_app_download_button).getVisibility());
        assertFalse(new File(home.getExternalFilesDir(null), "packages/treasures_fr_1").exists());

        // Test only: the purchase is paid.
        SharedPref.write("boughtProducts", new Gson().toJson(Collections.singletonList(new Purchase(
                "{\"productId\":\"1001\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "s"))));
        inApp.dismiss();
        // Products are delivered again after boughtProducts is written. The next tap then offers
        // the download, which installs treasures_fr_1 and opens it as session 1.
        burger.onProductReceived(products);
        Home.tap(home, Home.TREASURES);
        assertEquals(home.getString(R.string.IN_APP_DOWNLOAD_CONTENT, Home.TREASURES, 0), Home.dialogTexts().get(0));
        assertEquals(1, Home.confirmAndWait(home).getIntExtra("extra_app_session_idx", 0));
        assertTrue(new File(home.getExternalFilesDir(null), "packages/treasures_fr_1").isDirectory());
    }

    @Test
    public void languageLabelRestartsHomeInThatLanguage() throws Exception {
        MainActivity home = Screens.launchPastSplash();
        Screens.idle(2);
        ((LinearLayout) home.findViewById(R.id.language_container)).getChildAt(1).performClick();
        Intent restart = Screens.next(home);
        assertTrue(home.isFinishing());
        assertEquals("en", SharedPref.read("app_locale_shared_pref", ""));

        MainActivity english = Screens.open(restart);
        Screens.idle(2);
        AppDescription description = AppDescription.getInstance();
        // After the restart the locale, content language and language all read en, and tours,
        // string resources and package titles are English. The French-only treasures package is no
        // longer listed.
        assertEquals(Arrays.asList("en", "en", "en"), Arrays.asList(description.locale, description.content_language, description.language));
        assertEquals("Masterpieces", AppContent.getInstance().getTours().get(0).title);
        assertEquals("Keypad", english.getString(R.string.TITLE_KEYPAD));
        List<String> texts = Screens.texts(english);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Masterpieces in ten minutes", "The garden")));
        assertFalse(texts.contains(Home.TREASURES));
    }
}

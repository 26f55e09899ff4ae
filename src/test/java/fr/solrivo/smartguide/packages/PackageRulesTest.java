/*
 * Robolectric tests of the rules under the package jobs: list loading errors and reload, matching
 * installed packages to the server list by guid, update and cleanup, failed unzip and download,
 * and the opening-hours line with its exception message. Every test reruns the app start on fresh
 * preferences and drops the SharedPref binding afterwards. Only some tests start the package
 * server, so the others run with no server answering. The helpers write app files by hand:
 * schedule writes schedule.json into private storage, and install creates a package folder as a
 * download leaves it. ids and local print description lists so they can be compared as one string.
 */
package fr.solrivo.smartguide.packages;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.DialogDownload;
import fr.solrivo.smartguide.utils.packages.manager.PackageStatus;
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager;
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener;
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the package jobs rest on: list errors, matching, update and cleanup, failed download and unzip, schedule. */
@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {

    @Before
    public void freshStart() throws Exception {
        Home.freshPreferences(true);
    }

    @After
    public void forget() throws Exception {
        Home.freshPreferences(false);
    }

    @Test
    public void listErrorsOfferReload() throws Exception {
        // The test moves through three states. With no active network, home shows
        // ERROR_NO_INTERNET and a reload action. With a connected network but no server, reload
        // shows ERROR_COULD_NOT_LOAD_CONTENT. With the server up, reload lists the packages.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = Screens.launchPastSplash();
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).containsAll(Arrays.asList(home.getString(R.string.ERROR_NO_INTERNET), home.getString(R.string.ANDROID_RELOAD))));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Screens.idle(2);
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains(home.getString(R.string.ERROR_COULD_NOT_LOAD_CONTENT)));

        HttpServer server = Home.server();
        try {
            home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            Screens.idle(2);
            assertTrue(Screens.texts(home).contains(Home.MASTERPIECES));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound for later tests.
            server.stop(0);
        }
    }

    @Test
    public void localPackagesMatchByGuidUpdateAndKeepTheNewest() throws Exception {
        HttpServer server = Home.server();
        try {
            MainActivity home = Screens.launchPastSplash();
            Screens.idle(2);
            File packages = new File(home.getExternalFilesDir(null), "packages");
            install(packages, "masterpieces_fr_0", "guide-masterpieces-fr", 0);
            // The last three constructor arguments are null; only the list queries and
            // cleanPackages are used. Filtered by language, the fr list marks masterpieces_fr_1 as
            // local because it shares its guid with the installed masterpieces_fr_0 folder.
            SMAPackageListManager manager = new SMAPackageListManager(home, MainApp.getSession(0), MainApp.getSession(0).assetManager, null, null, null);
            assertEquals("[masterpieces_en_1, garden_en_1]", ids(manager.getPackageDescriptionList("en")));
            assertEquals("[masterpieces_fr_1 true, treasures_fr_1 false]", local(manager.getPackageDescriptionList("fr")));
            // The raw language list from getPackageDescriptionList() keeps isPackageInLocal false
            // for that same entry. isUpdateNeeded is still true for it, because an installed
            // package shares its guid.
            PackageDescription newer = manager.getPackageDescriptionList().getLanguagePackages("fr").get(0);
            assertFalse(newer.isPackageInLocal);
            assertTrue(manager.isUpdateNeeded(newer));
            assertFalse(manager.isUpdateNeeded(manager.getPackageDescriptionList().getLanguagePackages("fr").get(1))); // treasures: another guid

            Home.tap(home, Home.MASTERPIECES);
            // Because a package with that guid is installed, the dialog offers an update, not a
            // download. After it, masterpieces_fr_1 is the only package, with the old fr_0 folder
            // gone.
            assertEquals(home.getString(R.string.IN_APP_UPDATE_CONTENT, Home.MASTERPIECES, 0), Home.dialogTexts().get(0));
            Home.confirmAndWait(home);
            SMAPackageManager local = SMAPackageManager.getInstance(home);
            assertEquals(Arrays.asList("masterpieces_fr_1"), local.packageList());

            install(packages, "masterpieces_fr_0", "guide-masterpieces-fr", 0);
            install(packages, "masterpieces_fr_9", "guide-masterpieces-fr", 9);
            install(packages, "withdrawn_1", "guide-withdrawn", 5);
            // With masterpieces at package_id 0, 1 and 9 plus withdrawn_1, whose guid the server
            // list lacks, cleanup leaves only masterpieces_fr_9.
            manager.cleanPackages();
            assertEquals(Arrays.asList("masterpieces_fr_9"), local.packageList());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void brokenZipAndFailedDownloadLeaveNoPackage() throws Exception {
        // The activity is built directly, without going past the splash, and no server runs in
        // this test.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SMAPackageManager packageManager = SMAPackageManager.getInstance(activity);
        File broken = new File(activity.getCacheDir(), "broken_1.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        List<PackageStatus> statuses = new ArrayList<>();
        packageManager.unzipPackage(broken, "broken_1", new SMAPackageListener() {
            // Only the reported statuses are recorded. A text file named .zip must yield exactly
            // one UNZIP_FAILED and leave the package folder empty.
            public void onProgress(int progressOn100, File packageFile, PackageStatus status) { statuses.add(status); }
            public void onSuccess() { }
            public void onError(int errorId) { }
            public void onReload() { }
            public void onUpdateCancel(String packageGuid) { }
        });
        Screens.idle(1);
        assertEquals(Arrays.asList(PackageStatus.UNZIP_FAILED), statuses);
        assertEquals(0, packageManager.getPackageFolder().list().length);

        // Nothing answers at this URL, so the dialog shows TWO_STEPS_DOWNLOAD_ERROR with a visible
        // retry button, and missing_1 is never listed as installed.
        DialogDownload download = new DialogDownload(activity, "http://127.0.0.1:8765/missing_1.zip", MainApp.getSession(0).assetManager, "missing_1");
        download.show();
        Screens.idle(2);
        assertTrue(Screens.texts(download.getWindow().getDecorView()).contains(activity.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR)));
        assertEquals(View.VISIBLE, download.findViewById(R.id.dialog_button_retry).getVisibility());
        assertFalse(packageManager.packageList().contains("missing_1"));
    }

    @Test
    public void scheduleShowsTodaysHoursClosedDayAndExceptionOnce() throws Exception {
        // today uses the same yyyy-MM-dd form as the exception key. Before noon, the 22:00 to
        // 23:00 exception is still ahead, so the line reads "Ouvre à 22h". After noon, the 01:00
        // to 02:00 slot is already past, so it reads "Fermé".
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date());
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        schedule("\"closed_days\":[],\"exceptions\":{\"" + today + "\":{\"fr\":\"Nocturne ce soir.\",\"day_schedule\":"
                + (morning ? "[\"22:00\",\"23:00\"]" : "[\"01:00\",\"02:00\"]") + "}}");
        MainActivity home = Screens.launchPastSplash();
        assertEquals(morning ? "Ouvre à 22h" : "Fermé", Screens.texts(home.findViewById(R.id.schedule_textview)).get(0));
        Object message = ShadowDialog.getLatestDialog();
        assertTrue(Home.dialogTexts().contains("Nocturne ce soir."));
        // A second home opens, but the latest dialog stays the same object, so the exception
        // message is shown only once.
        Screens.open(home.getIntent());
        assertSame(message, ShadowDialog.getLatestDialog());

        // Listing today in closed_days gives "Fermé aujourd'hui" even with no exceptions.
        schedule("\"closed_days\":[\"" + today + "\"],\"exceptions\":{}");
        MainActivity closed = Screens.open(home.getIntent());
        assertEquals("Fermé aujourd'hui", Screens.texts(closed.findViewById(R.id.schedule_textview)).get(0));
    }

    /** The schedule the app keeps in its files (read before the shipped one), open every day from 0h to 23h59. */
    private static void schedule(String closedAndExceptions) throws Exception {
        // MODE_PRIVATE replaces any earlier file, so each call overwrites the last schedule. For
        // example, schedule("\"closed_days\":[],\"exceptions\":{}") writes
        // {"week_days_schedule":[[],[],[],[],[],[],[]],"hidden_days":[],"closed_days":[],"exceptions":{}}.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("schedule.json", Context.MODE_PRIVATE)) {
            out.write(("{\"week_days_schedule\":[[],[],[],[],[],[],[]],\"hidden_days\":[]," + closedAndExceptions + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A package as the app leaves it after a download: its folder with the description saved from the list. */
    private static void install(File packages, String id, String guid, int packageId) throws Exception {
        File folder = new File(packages, id);
        // mkdirs also creates the packages folder if it is missing. The JSON is built by joining
        // strings, so id and guid must contain no quotes. For example, install(packages,
        // "withdrawn_1", "guide-withdrawn", 5) writes
        // {"guid":"guide-withdrawn","package_unique_id":"withdrawn_1","package_id":5}.
        folder.mkdirs();
        Files.write(new File(folder, "package_description.json").toPath(), ("{\"guid\":\"" + guid + "\",\"package_unique_id\":\"" + id
                + "\",\"package_id\":" + packageId + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static String ids(List<PackageDescription> packages) {
        // Prints the ids in list order through List.toString, for example "[masterpieces_en_1,
        // garden_en_1]".
        return packages.stream().map(p -> p.package_unique_id).collect(Collectors.toList()).toString();
    }

    private static String local(List<PackageDescription> packages) {
        // Adds each entry's local flag after its id, for example "[masterpieces_fr_1 true,
        // treasures_fr_1 false]".
        return packages.stream().map(p -> p.package_unique_id + " " + p.isPackageInLocal).collect(Collectors.toList()).toString();
    }
}

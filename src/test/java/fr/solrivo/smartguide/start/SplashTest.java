/*
 * Checks the splash screen under Robolectric: its image, and the tap or 5 s timer that opens the
 * next screen. It covers how the structure, the introduction flag and in-situ mode choose that
 * screen, the double back press that leaves, and that a finished or destroyed splash opens
 * nothing. Screens.next reads the activity the splash started, and Screens.idle lets time pass.
 * The last test restarts the application with a description lacking its guid and compares the
 * stored identifier before and after.
 */
package fr.solrivo.smartguide.start;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.activity.SplashActivity;
import fr.solrivo.smartguide.ui.activity.TwoStepsPackageActivity;
import fr.solrivo.smartguide.ui.activity.minor.BatteryActivity;
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: the splash shows the structure's image, then a tap or 5 s opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Starts a fresh splash each time and taps its image at once, so the timer plays no part, then
     * gives the class name of the activity started.
     */
    private static String nextAfterTap() throws Exception {
        Activity splash = Screens.open(Screens.launcherIntent());
        splash.findViewById(R.id.splash_image).performClick();
        return Screens.next(splash).getComponent().getClassName();
    }

    @Test
    public void splashShowsItsImageAndATapOpensTheMainScreen() throws Exception {
        Activity splash = Screens.open(Screens.launcherIntent());
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        splash.findViewById(R.id.splash_image).performClick();
        assertEquals(MainActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
        // The splash finishes itself once it hands over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStructureAndDescriptionPickTheNextScreen() throws Exception {
        Activity splash = Screens.open(Screens.launcherIntent());
        Screens.idle(3);
        // At 3 s the timer has not fired yet; 2 s more reach its 5 s, and it opens MainActivity.
        assertNull(Screens.next(splash));
        Screens.idle(2);
        assertEquals(MainActivity.class.getName(), Screens.next(splash).getComponent().getClassName());

        // Changes to the shared AppStructure carry into every later nextAfterTap call in this
        // test.
        AppStructure.getInstance().setIntroductionActivity(true);
        assertEquals(IntroductionActivity.class.getName(), nextAfterTap());
        // Once IntroductionActivity has been opened, the next tap skips it and goes straight to
        // MainActivity.
        Screens.open(new android.content.Intent(splash, IntroductionActivity.class));
        assertEquals(MainActivity.class.getName(), nextAfterTap());

        AppStructure.getInstance().setAction("TwoStepsPackageActivity");
        assertEquals(TwoStepsPackageActivity.class.getName(), nextAfterTap());

        // In situ, the splash starts BatteryActivity right away, with neither a tap nor a wait.
        MainApp.isInSitu = true;
        assertEquals(BatteryActivity.class.getName(), Screens.next(Screens.open(Screens.launcherIntent())).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity splash = Screens.open(Screens.launcherIntent());
        splash.onBackPressed();
        // The first back press only shows the leave hint.
        assertEquals(splash.getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        Screens.idle(3);
        // Three seconds later the two-second window has passed, so this press counts as a first
        // one again; the press right after it finishes the splash.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // The timer, now past due, must start nothing from a finished splash.
        Screens.idle(6);
        assertNull(Screens.next(splash));
    }

    @Test
    public void aSplashDestroyedBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class, Screens.launcherIntent()).setup();
        // Destroyed before the 5 s have passed; the pending timer must open nothing.
        rotated.pause().stop().destroy();
        Screens.idle(6);
        assertNull(Screens.next(rotated.get()));
    }

    @Test
    public void withoutGuidTheIdentifierStaysTheSameFromLaunchToLaunch() throws Exception {
        // Reads the shipped description from the source tree, relative to the directory the tests
        // run in.
        String description = new String(Files.readAllBytes(Paths.get("src/main/assets/app_description.json")), StandardCharsets.UTF_8);
        SharedPref.write("applicationGuid", "");
        // Clears the stored guid and lays a description without its guid entry, so the app must
        // work without one.
        Screens.layAsset("app_description.json", description.replace("\"guid\":\"museum-guide\",", "").getBytes(StandardCharsets.UTF_8));
        String identifier = SharedPref.read("applicationUniqueIdentifier", "");
        // Re-runs the application setup as a second launch; the identifier it stores must equal
        // the one read before.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(identifier.trim(), SharedPref.read("applicationUniqueIdentifier", ""));
    }
}

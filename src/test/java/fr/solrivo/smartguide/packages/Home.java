package fr.solrivo.smartguide.packages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.BurgerFragment;
import fr.solrivo.smartguide.utils.SharedPref;
import packageserver.PackageServer;

/** What the package tests do as a visitor: run the package server beside the app, tap rows, answer dialogs. */
final class Home {
    static final String MASTERPIECES = "Les chefs-d’œuvre en dix minutes";
    static final String TREASURES = "Les trésors cachés";

    private Home() {
    }

    /**
     * SharedPref keeps the preferences of the first Application it was given, and the JVM runs many tests: the app's
     * own start is run again on this test's preferences (before), and the binding is dropped for the next test (after).
     */
    static void freshPreferences(boolean restart) throws Exception {
        Field binding = SharedPref.class.getDeclaredField("mSharedPref");
        binding.setAccessible(true);
        binding.set(null, null);
        if (restart) RuntimeEnvironment.getApplication().onCreate();
    }

    /** The package server replacement on the port of the shipped two_steps_url. */
    static HttpServer server() throws IOException {
        return PackageServer.start(PackageServer.DEFAULT_PORT, new File("stubs/packageserver/packages"));
    }

    static BurgerFragment burger(MainActivity home) {
        return (BurgerFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the row of the package list that shows this title. */
    static void tap(Activity activity, String title) {
        Screens.idle(1);
        RecyclerView list = activity.findViewById(R.id.package_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                Screens.idle(1);
                return;
            }
        }
        throw new AssertionError(title + " not in " + Screens.texts(list));
    }

    static List<String> dialogTexts() {
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** OK on the confirmation dialog, then waits for the download and unzip: the activity the app starts. */
    static Intent confirmAndWait(Activity activity) {
        Dialog confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.dialog_button).performClick();
        for (int i = 0; i < 30; i++) {
            Screens.idle(1);
            Intent next = Screens.next(activity);
            if (next != null) return next;
        }
        throw new AssertionError("no package opened");
    }
}

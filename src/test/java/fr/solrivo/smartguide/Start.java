package fr.solrivo.smartguide;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.BindException;

import packageserver.PackageServer;

/**
 * The start: does the host's part. Robolectric creates the Application named in the manifest; this starts the
 * LAUNCHER activity as a launcher would, lets the splash pass, follows each activity that a screen starts, and for
 * each screen prints the activity and the texts shown and saves a PNG under target/screens/. The package server
 * replacement (stubs/packageserver) runs in-process on the port the shipped two_steps_url names, so the home
 * screen lists the packages.
 * Run: mvn -q test -Dtest=Start (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer packageServer = null;
        try {
            packageServer = PackageServer.start(PackageServer.DEFAULT_PORT, new File("stubs/packageserver/packages"));
        } catch (BindException alreadyRunning) {
            // a package server already runs beside the app on that port
        }
        Intent intent = Screens.launcherIntent();
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            Activity activity = Screens.open(intent);
            Screens.idle(2);
            System.out.println("SCREEN " + activity.getClass().getName() + " " + Screens.texts(activity));
            Screens.shot(activity, screen + "-" + activity.getClass().getSimpleName());
            Screens.idle(5);
            intent = Screens.next(activity);
        }
        if (packageServer != null) packageServer.stop(0);
    }
}

package fr.solrivo.smartguide.packages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import packageserver.PackageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExplorePackagesTmpTest {
    @Test
    public void explore() throws Exception {
        HttpServer server = PackageServer.start(8765, new File("stubs/packageserver/packages"));
        try {
            MainActivity home = Screens.launchPastSplash();
            Screens.idle(3);
            System.out.println("X home " + Screens.texts(home) + " billing=" + home.getBillingManager());
            Screens.shot(home, "p1-home");
            RecyclerView list = home.findViewById(R.id.package_list);
            System.out.println("X rows " + list.getChildCount());
            list.getChildAt(0).performClick();
            Screens.idle(1);
            Dialog confirm = ShadowDialog.getLatestDialog();
            System.out.println("X confirm " + Screens.texts(confirm.getWindow().getDecorView()));
            confirm.findViewById(R.id.dialog_button).performClick();
            Screens.idle(1);
            Dialog dl = ShadowDialog.getLatestDialog();
            System.out.println("X dl " + dl + " " + Screens.texts(dl.getWindow().getDecorView()));
            Screens.idle(4);
            System.out.println("X dl2 showing=" + dl.isShowing());
            Intent next = Screens.next(home);
            System.out.println("X next " + next);
            if (next != null) {
                Activity pkg = Screens.open(next);
                Screens.idle(2);
                System.out.println("X pkg " + Screens.texts(pkg));
                Screens.shot(pkg, "p2-pkg");
                pkg.onBackPressed();
                Screens.idle(1);
                System.out.println("X back finishing=" + pkg.isFinishing() + " next=" + Screens.next(pkg));
            }
            // language
            android.widget.LinearLayout langs = home.findViewById(R.id.language_container);
            langs.getChildAt(1).performClick();
            Screens.idle(2);
            Intent relaunch = Screens.next(home);
            System.out.println("X lang next " + relaunch);
            if (relaunch != null) {
                Activity en = Screens.open(relaunch);
                Screens.idle(3);
                System.out.println("X en " + Screens.texts(en));
                Screens.shot(en, "p3-en");
            }
        } finally {
            server.stop(0);
        }
    }
}

package fr.solrivo.smartguide.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.evvivo.tracker.ImageTarget;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.EvvivoFragment;
import fr.solrivo.smartguide.utils.evvivo.CustomSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

/**
 * J22: opening the AR screen on the shipped content creates the SDK, the render extension, the GL view
 * and the driver, asks for the camera, builds the collection path and reaches the licence check of the
 * stand-in engine, which refuses; EvvivoFragment logs the refusal. A target recognised twice in quick
 * succession opens its POI once.
 */
@RunWith(RobolectricTestRunner.class)
public class EvvivoFragmentTest {

    @Test
    public void arScreenReachesTheLicenceCheckWhichRefuses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(AppStructure.getInstance().getViewControllerDescription(14));
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout arLayout = activity.findViewById(R.id.ar_layout);
        assertTrue(arLayout.getChildAt(0) instanceof CustomSurfaceView);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowLog.getLogsForTag("EvvivoFragment").stream().anyMatch(l ->
                l.msg.startsWith("Failed to load target collection resource. Reason: License check failed")));
    }

    @Test
    public void recognitionsInQuickSuccessionOpenThePoiOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(AppStructure.getInstance().getViewControllerDescription(14));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager screens = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        EvvivoFragment ar = (EvvivoFragment) screens.getPrimaryNavigationFragment();
        int before = screens.getBackStackEntryCount();

        ImageTarget target = (ImageTarget) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ImageTarget.class}, (p, m, a) -> "x_1");
        ar.onImageRecognized(null, target);
        ar.onImageRecognized(null, target);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, screens.getBackStackEntryCount());
    }
}

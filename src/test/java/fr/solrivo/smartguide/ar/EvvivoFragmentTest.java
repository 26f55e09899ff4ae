package fr.solrivo.smartguide.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.LinearLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.evvivo.CustomSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * J22: opening the AR screen on the shipped content creates the SDK, the render extension, the GL view
 * and the driver, asks for the camera, builds the collection path and reaches the licence check of the
 * stand-in engine, which refuses; EvvivoFragment logs the refusal.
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
}

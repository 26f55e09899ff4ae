package fr.solrivo.smartguide.maps;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreMapsTmpTest {
    MainActivity main;

    void open(int vc) {
        main.replaceFragment(AppStructure.getInstance().getViewControllerDescription(vc));
        Screens.idle(2);
    }

    static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v) && v.getVisibility() == View.VISIBLE) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    <T extends View> List<T> all(Class<T> c) {
        return all(main.getWindow().getDecorView(), c, new ArrayList<>());
    }

    TextView text(String s) {
        for (TextView t : all(TextView.class)) if (t.getText().toString().equals(s)) return t;
        return null;
    }

    void p(String s) { System.out.println("EX " + s + " " + Screens.texts(main)); }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = Screens.launchPastSplash();
        try {
            open(11);
            System.out.println("EX mode=" + SharedPref.read("SHARED_PREF_FILTER_MODE", "?"));
            ((View) text("Bronze").getParent()).performClick();
            Screens.idle(1);
            System.out.println("EX active=" + AppContent.getInstance().getActiveTagsCode());
            Screens.shot(main, "ex-tags");
            open(2); p("list"); Screens.shot(main, "ex-list");
            open(3); p("search"); Screens.shot(main, "ex-search");
            open(4); p("map"); Screens.shot(main, "ex-map-filtered");
            System.out.println("EX pins " + all(SMAMapView.class).get(0).getChildCount());
            open(11);
            main.findViewById(R.id.tag_filter_reset).performClick();
            Screens.idle(1);
            System.out.println("EX active=" + AppContent.getInstance().getActiveTagsCode());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(4);
            SMAMapView map = all(SMAMapView.class).get(0);
            for (ImageView pin : all(map, ImageView.class, new ArrayList<>())) if (Integer.valueOf(2).equals(pin.getTag())) pin.performClick();
            Screens.idle(1);
            p("callout"); Screens.shot(main, "ex-callout");
            all(CalloutView.class).get(0).performClick();
            Screens.idle(2);
            p("poi");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(5);
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(48.879); l.setLongitude(2.309); l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
            Screens.idle(1);
            SMAMapView map = all(SMAMapView.class).get(0);
            for (ImageView pin : all(map, ImageView.class, new ArrayList<>())) System.out.println("EX gps pin " + pin.getTag() + " " + pin.getLeft() + "," + pin.getTop());
            Screens.shot(main, "ex-gps");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(6);
            com.estimote.sdk.BeaconManager.deliverRangedBeacons(Collections.singletonList(new com.estimote.sdk.Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 100, 2, -50)));
            Screens.idle(2);
            SMAMapView map = all(SMAMapView.class).get(0);
            for (ImageView pin : all(map, ImageView.class, new ArrayList<>())) System.out.println("EX beacon pin " + pin.getTag());
            Screens.shot(main, "ex-beacon");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(8);
            p("pano");
            List<ImageView> pins = new ArrayList<>();
            for (ImageView iv : all(ImageView.class)) if (iv.getId() == View.NO_ID && iv.getParent() == main.findViewById(R.id.fragment_panorama_container)) pins.add(iv);
            System.out.println("EX pano pins " + pins.size());
            pins.get(0).performClick();
            Screens.idle(1);
            p("pano callout"); Screens.shot(main, "ex-pano");
            all(CalloutView.class).get(0).performClick();
            Screens.idle(2);
            p("pano poi");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(10);
            p("flip");
            main.findViewById(R.id.btn_action).performClick();
            Screens.idle(2);
            p("flipped"); Screens.shot(main, "ex-flipped");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(22);
            text("Plan").performClick();
            ((View) text("Plan").getParent()).performClick();
            Screens.idle(2);
            p("container"); Screens.shot(main, "ex-container");
            System.out.println("EX maps " + all(SMAMapView.class).size());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            open(7);
            com.mapbox.mapboxsdk.maps.MapView mv = all(com.mapbox.mapboxsdk.maps.MapView.class).get(0);
            mv.selectMarker(8);
            Screens.idle(1);
            Screens.shot(main, "ex-mapbox");
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}

package fr.solrivo.smartguide.poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.StructureManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExplorePoiTmpTest {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        MainActivity main = Screens.launchPastSplash();
        fr.solrivo.smartguide.utils.assets.SMAAssetManager am = fr.solrivo.smartguide.application.MainApp.getSession(0).assetManager;
        System.out.println("AFD " + am.getAssetFileDescriptor("fr/media20.wav") + " ext=" + am.getExtensionDirectory() + " st=" + am.getDefaultStorageType());
        try { android.media.MediaPlayer mp = new android.media.MediaPlayer(); mp.setDataSource(am.getAssetFileDescriptor("fr/media20.wav")); mp.prepare(); System.out.println("DUR " + mp.getDuration()); } catch (Throwable t) { t.printStackTrace(System.out); }
        for (int idx = 1; idx <= 1; idx++) {
            try {
                POI poi = AppContent.getInstance().getPOI(idx);
                main.replaceFragment(StructureManager.getPOIViewController(main, poi.title, poi.player_type, 1, poi.idx));
                Screens.idle(2);
                System.out.println("POI" + idx + " " + Screens.texts(main));
                Screens.shot(main, "poi-" + idx);
                androidx.fragment.app.Fragment f = main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0);
                System.out.println("FRAG " + f);
                if (f instanceof fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment) { java.lang.reflect.Field fl = fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment.class.getDeclaredField("audioList"); fl.setAccessible(true); Object al = fl.get(f); System.out.println("AUDIO " + (al == null ? null : ((java.util.List<?>) al).size() > 0 ? ((fr.solrivo.smartguide.data.content.Media) ((java.util.List<?>) al).get(0)).filename : "-") + " " + (((fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment) f).getClass())); }
            } catch (Throwable t) {
                System.out.println("POI" + idx + " FAILED");
                t.printStackTrace(System.out);
            }
        }
    }
}

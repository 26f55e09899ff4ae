/*
 * Robolectric tests of the two video screens: POI 7's video drawn in its class colours with its
 * own control bar, and the full-screen player reached from a video link or from a view controller
 * built for a remote URL. Both check that playback starts and read the elapsed and total time off
 * the player.
 */
package fr.solrivo.smartguide.poi;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.ui.components.video.SMAVideoView;
import fr.solrivo.smartguide.ui.fragment.POIVideoFragment;
import fr.solrivo.smartguide.ui.fragment.VideoFragment;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10: the POI's video in its class style, and the full-screen player of a file or URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POIVideoTest {

    @Test
    public void poiVideoPlaysInItsStyle() throws Exception {
        Poi poi = new Poi().open(7);
        assertTrue(poi.shown() instanceof POIVideoFragment);
        // The page background is the class colour, not the default theme.
        assertEquals(Color.parseColor("#12303D"), ((ColorDrawable) poi.find(R.id.poi_background).getBackground()).getColor());
        SMAVideoView video = poi.find(R.id.video_view);
        assertFalse(video.isPlaying());
        // The control bar is the third child of the video view; its first child is the play button
        // and its third the time label.
        ViewGroup controls = (ViewGroup) video.getChildAt(2);
        assertEquals(Color.parseColor("#1B4557"), ((ColorDrawable) controls.getBackground()).getColor());
        poi.tap(controls.getChildAt(0));
        Screens.idle(1);
        assertTrue(video.isPlaying());
        // Elapsed over total, with total 1:30 and a few seconds played after the idle.
        assertTrue(((TextView) controls.getChildAt(2)).getText().toString().matches("0:0[2-4] / 1:30"));
        Screens.shot(poi.main, "poi-video-playing");
    }

    @Test
    public void videoScreenPlaysAFileOrAUrl() throws Exception {
        Poi poi = new Poi().open(1);
        poi.tapLink(poi.find(R.id.poi_short_text), "Film"); // video://media30.mp4
        assertTrue(poi.shown() instanceof VideoFragment);
        assertTrue(((SMAVideoView) poi.find(R.id.video_view)).isPlaying());
        // The same screen built for a web URL instead of a bundled file.
        poi.main.replaceFragment(StructureManager.getVideoViewController(poi.main, "Film", "https://www.example.org/film.mp4"));
        Screens.idle(2);
        SMAVideoView video = poi.find(R.id.video_view);
        assertTrue(video.isPlaying());
        // 90000 ms is the 1:30 of the bundled clip.
        assertEquals(90000, video.getDuration());
    }
}

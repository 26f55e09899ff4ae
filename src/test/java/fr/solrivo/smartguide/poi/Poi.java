package fr.solrivo.smartguide.poi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.StructureManager;

/** The host's part for the POI tests: media the shadow player can play, the app past its splash, the shown screen. */
final class Poi {
    final MainActivity main;

    Poi() throws Exception {
        // Robolectric's MediaPlayer plays what it is told of: every source lasts 90 s here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        Favorites.clearFavorites(); // SharedPref keeps its store from test to test
        main = Screens.launchPastSplash();
    }

    /** Opens a POI of tour 1 as the tour list does (with the tour as previous/next list). */
    Poi open(int poiIdx) {
        POI poi = AppContent.getInstance().getPOI(poiIdx);
        main.replaceFragment(StructureManager.getPOIViewController(main, poi.title, poi.player_type, 1, poi.idx,
                AppContent.getInstance().getTour(1).pois_idx));
        Screens.idle(2);
        return this;
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        return (T) shown().requireView().findViewById(id);
    }

    String texts() {
        return String.join("|", Screens.texts(shown().requireView()));
    }

    void tap(int id) {
        tap(find(id));
    }

    void tap(View view) {
        view.performClick();
        Screens.idle(2);
    }

    /** Taps the link whose text is label in a formatted text. */
    void tapLink(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(text);
                Screens.idle(2);
                return;
            }
        }
        throw new AssertionError("no link " + label + " in " + spanned);
    }

    /** The colour at the centre of a drawable (GraphicsMode NATIVE). */
    static int colour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 8);
    }
}

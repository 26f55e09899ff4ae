package fr.solrivo.smartguide.ui.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.qozix.tileview.TileView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.assets.SMADrawable;

/**
 * Tiled map with POI pins. Tiles are files named {@code <map>_<level>_<nn><ext>}: level is the
 * percentage of the full size (100, 50 or 25), nn the 1-based tile number in rows from the top
 * left, on two digits or more; every tile of a level has the size of its first tile except at
 * the right and bottom edges. A tap on a pin opens a callout with the POI title; a tap on the
 * callout goes to the callout listener.
 */
public class SMAMapView extends TileView {

    /**
     * Callout styles, shared by every map.
     */
    public static String BACKGROUND_MAP_CALLOUT = "#FFFFFF";
    public static String COLOR_MAP_CALLOUT_TEXT = "#000000";
    public static String FILE_MAP_CALLOUT_DISCLOSURE = "map_disclosure.png";
    public static String FONT_MAP_CALLOUT_TEXT = "";

    private static final int[] DETAIL_LEVELS = {100, 50, 25};

    private BitmapProviderListener bitmapProviderListener;
    private MapCalloutClickListener calloutClickListener;
    private final List<View> pins = new ArrayList<>();
    private View callout;

    public SMAMapView(Context context) {
        super(context);
    }

    public SMAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param fullWidth  width of the map at 100%, in pixels
     * @param fullHeight height of the map at 100%, in pixels
     */
    public void init(int fullWidth, int fullHeight, BitmapProviderListener bitmapProviderListener, MapCalloutClickListener calloutClickListener) {
        this.bitmapProviderListener = bitmapProviderListener;
        this.calloutClickListener = calloutClickListener;
        setSize(fullWidth, fullHeight);
        setBitmapProvider((levelData, row, column, columnCount) ->
                getBitmap(String.format(Locale.ROOT, (String) levelData, row * columnCount + column + 1)));
    }

    /**
     * Adds each level whose first tile exists.
     *
     * @param filename the map's file name without extension
     * @param ext      ".png" or ".jpg"
     */
    public void addDetailLevels(String filename, String ext) {
        for (int level : DETAIL_LEVELS) {
            String pattern = filename + "_" + level + "_%02d" + ext;
            Bitmap first = getBitmap(String.format(Locale.ROOT, pattern, 1));
            if (first != null) {
                addDetailLevel(level / 100f, pattern, first.getWidth(), first.getHeight());
            }
        }
    }

    /**
     * Puts a pin standing on the point.
     *
     * @param x      in the map's bounds (longitude, or 0 to 1 across)
     * @param y      in the map's bounds (latitude, or 0 to 1 down)
     * @param poiIdx handed to the callout listener when the pin's callout is tapped
     */
    public void addPin(double x, double y, SMADrawable drawable, String title, int poiIdx) {
        ImageView pin = new ImageView(getContext());
        pin.setImageDrawable(drawable);
        pin.setTag(poiIdx);
        pin.setOnClickListener(v -> showCallout(poiIdx, getContext(), new double[]{x, y}, title, false));
        pins.add(pin);
        addMarker(pin, x, y, -0.5f, -1f);
    }

    public void resetPins() {
        hideCallout();
        for (View pin : pins) {
            removeMarker(pin);
        }
        pins.clear();
    }

    /**
     * Shows only the pins of these POI indexes.
     */
    public void showSomePinsOnly(List<Integer> poisIdx) {
        for (View pin : pins) {
            boolean shown = poisIdx.contains(pin.getTag());
            pin.setVisibility(shown ? VISIBLE : GONE);
            if (!shown && callout != null && pin.getTag().equals(callout.getTag())) {
                hideCallout();
            }
        }
    }

    /**
     * Opens the callout of a pin, replacing any open one.
     *
     * @param coords  the pin's point, x then y
     * @param animate kept for callers; the callout always appears at once
     */
    public void showCallout(int pinIdx, Context context, double[] coords, String title, boolean animate) {
        hideCallout();
        CalloutView calloutView = new CalloutView(getContext());
        calloutView.setText(title);
        calloutView.setMinimumHeight(dp(35));
        calloutView.setStyle(Color.parseColor(BACKGROUND_MAP_CALLOUT), Color.parseColor(COLOR_MAP_CALLOUT_TEXT),
                new SMAAssetManager(getContext()).getTypeFace(FONT_MAP_CALLOUT_TEXT));
        ImageView disclosure = calloutView.findViewById(R.id.callout_view_image);
        if (calloutClickListener != null) {
            disclosure.setImageDrawable(calloutClickListener.getCalloutDisclosureDrawable());
            calloutView.setOnClickListener(v -> calloutClickListener.onCalloutClick(pinIdx));
        }
        calloutView.setTag(pinIdx);
        // Above the pin's head.
        calloutView.setTranslationY(-(pinHeight(pinIdx) + dp(4)));
        callout = calloutView;
        addCallout(calloutView, coords[0], coords[1], -0.5f, -1f);
    }

    @Override
    protected void onEmptyTap(float x, float y) {
        hideCallout();
    }

    private void hideCallout() {
        if (callout != null) {
            removeCallout(callout);
            callout = null;
        }
    }

    private int pinHeight(int pinIdx) {
        for (View pin : pins) {
            if (pin.getTag().equals(pinIdx)) {
                Drawable drawable = ((ImageView) pin).getDrawable();
                return drawable != null ? drawable.getIntrinsicHeight() : 0;
            }
        }
        return 0;
    }

    private Bitmap getBitmap(String name) {
        SMADrawable drawable = bitmapProviderListener != null ? bitmapProviderListener.getDrawable(name, getContext()) : null;
        return drawable != null ? drawable.getBitmap() : null;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}

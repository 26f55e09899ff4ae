package fr.solrivo.smartguide.utils.assets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap read by {@link SMAAssetManager}, with fluent setters for its source density, a tint and
 * its alpha. Each getDrawable call gives a new instance, so these settings never leak to other
 * users of the same image.
 */
public class SMADrawable extends BitmapDrawable {

    /** Intrinsic size factor set by density(); 1 shows one image pixel per screen pixel. */
    private float scale = 1f;
    private final int screenDpi;

    public SMADrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        screenDpi = resources.getDisplayMetrics().densityDpi;
    }

    /**
     * Declares the density bucket the image was drawn for, so it is shown at screen dpi / bucket
     * dpi: 1 = mdpi (160), 2 = hdpi (240), 3 = xhdpi (320), 4 = xxhdpi (480), 5 = xxxhdpi (640).
     * Any other value leaves the size unchanged.
     */
    public SMADrawable density(int bucket) {
        int bucketDpi;
        switch (bucket) {
            case 1: bucketDpi = 160; break;
            case 2: bucketDpi = 240; break;
            case 3: bucketDpi = 320; break;
            case 4: bucketDpi = 480; break;
            case 5: bucketDpi = 640; break;
            default: return this;
        }
        scale = (float) screenDpi / bucketDpi;
        invalidateSelf();
        return this;
    }

    /** Tints the image with a "#RRGGBB" or "#AARRGGBB" colour; null leaves it as it is. */
    public SMADrawable filter(String color) {
        if (color != null) {
            setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        }
        return this;
    }

    /** Sets the alpha, 0 to 255. */
    public SMADrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(super.getIntrinsicWidth() * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(super.getIntrinsicHeight() * scale);
    }
}

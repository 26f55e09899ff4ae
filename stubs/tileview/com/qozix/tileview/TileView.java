// Stand-in for the TileView of the qozix TileView library (not served by Maven Central): a small
// working replacement written from this project's callers. It draws a tiled image in detail
// levels (the level nearest above the current scale), and places marker and callout views at
// coordinates expressed in the bounds given to defineBounds.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TileView extends ZoomPanLayout {

    /**
     * Supplies one tile of a detail level, or null when it does not exist.
     */
    public interface BitmapProvider {
        Bitmap getBitmap(Object levelData, int row, int column, int columnCount);
    }

    private static class DetailLevel {
        final float scale;
        final Object data;
        final int tileWidth;
        final int tileHeight;

        DetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.data = data;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }

    private static class MarkerLayoutParams extends LayoutParams {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        MarkerLayoutParams(double x, double y, float anchorX, float anchorY) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final List<View> callouts = new ArrayList<>();
    private BitmapProvider bitmapProvider;
    private double boundsLeft;
    private double boundsTop;
    private double boundsRight;
    private double boundsBottom;
    private boolean boundsDefined;
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF tileRect = new RectF();
    private final Set<String> missingTiles = new HashSet<>();
    private final LruCache<String, Bitmap> tileCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public TileView(Context context) {
        super(context);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        clearTiles();
    }

    /**
     * @param scale      the part of the full size this level's tiles cover, e.g. 0.5
     * @param levelData  handed back to the bitmap provider
     * @param tileWidth  width of a whole tile, in pixels of the level
     * @param tileHeight height of a whole tile, in pixels of the level
     */
    public void addDetailLevel(float scale, Object levelData, int tileWidth, int tileHeight) {
        detailLevels.add(new DetailLevel(scale, levelData, tileWidth, tileHeight));
        invalidate();
    }

    /**
     * Coordinates of the content's edges, used by markers and callouts from then on.
     */
    public void defineBounds(double left, double top, double right, double bottom) {
        boundsLeft = left;
        boundsTop = top;
        boundsRight = right;
        boundsBottom = bottom;
        boundsDefined = true;
        requestLayout();
    }

    /**
     * @param anchorX offset of the view as a part of its width, e.g. -0.5 to centre it
     * @param anchorY offset of the view as a part of its height, e.g. -1 to stand on the point
     */
    public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
        addView(view, getChildCount() - callouts.size(), new MarkerLayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    /**
     * Callouts stay above the markers.
     */
    public View addCallout(View view, double x, double y, float anchorX, float anchorY) {
        callouts.add(view);
        addView(view, new MarkerLayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    public void removeCallout(View view) {
        callouts.remove(view);
        removeView(view);
    }

    private double toPixelX(double x) {
        double width = boundsDefined ? boundsRight - boundsLeft : getBaseWidth();
        return width == 0 ? 0 : (x - (boundsDefined ? boundsLeft : 0)) / width * getBaseWidth();
    }

    private double toPixelY(double y) {
        double height = boundsDefined ? boundsBottom - boundsTop : getBaseHeight();
        return height == 0 ? 0 : (y - (boundsDefined ? boundsTop : 0)) / height * getBaseHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof MarkerLayoutParams)) {
                continue;
            }
            MarkerLayoutParams params = (MarkerLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int left = (int) Math.round(toPixelX(params.x) * scale + params.anchorX * width);
            int top = (int) Math.round(toPixelY(params.y) * scale + params.anchorY * height);
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DetailLevel level = chooseDetailLevel();
        if (level == null || bitmapProvider == null || level.tileWidth <= 0 || level.tileHeight <= 0) {
            return;
        }
        // Level pixels to screen pixels.
        float factor = getScale() / level.scale;
        int columns = (int) Math.ceil(getBaseWidth() * level.scale / level.tileWidth);
        int rows = (int) Math.ceil(getBaseHeight() * level.scale / level.tileHeight);
        float tileScreenWidth = level.tileWidth * factor;
        float tileScreenHeight = level.tileHeight * factor;
        int firstColumn = Math.max(0, (int) Math.floor(getScrollX() / tileScreenWidth));
        int lastColumn = Math.min(columns - 1, (int) Math.floor((getScrollX() + getWidth()) / tileScreenWidth));
        int firstRow = Math.max(0, (int) Math.floor(getScrollY() / tileScreenHeight));
        int lastRow = Math.min(rows - 1, (int) Math.floor((getScrollY() + getHeight()) / tileScreenHeight));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                Bitmap tile = getTile(level, row, column, columns);
                if (tile != null) {
                    float left = column * tileScreenWidth;
                    float top = row * tileScreenHeight;
                    tileRect.set(left, top, left + tile.getWidth() * factor, top + tile.getHeight() * factor);
                    canvas.drawBitmap(tile, null, tileRect, tilePaint);
                }
            }
        }
    }

    /**
     * The least detailed level still at or above the current scale, else the most detailed one.
     */
    private DetailLevel chooseDetailLevel() {
        DetailLevel chosen = null;
        DetailLevel largest = null;
        for (DetailLevel level : detailLevels) {
            if (largest == null || level.scale > largest.scale) {
                largest = level;
            }
            if (level.scale >= getScale() && (chosen == null || level.scale < chosen.scale)) {
                chosen = level;
            }
        }
        return chosen != null ? chosen : largest;
    }

    private Bitmap getTile(DetailLevel level, int row, int column, int columns) {
        String key = level.scale + ":" + row + ":" + column;
        Bitmap tile = tileCache.get(key);
        if (tile == null && !missingTiles.contains(key)) {
            tile = bitmapProvider.getBitmap(level.data, row, column, columns);
            if (tile != null) {
                tileCache.put(key, tile);
            } else {
                missingTiles.add(key);
            }
        }
        return tile;
    }

    private void clearTiles() {
        tileCache.evictAll();
        missingTiles.clear();
        invalidate();
    }
}

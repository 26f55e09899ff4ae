// Stand-in for the ZoomPanLayout of the qozix TileView library (not served by Maven Central):
// a small working replacement written from this project's callers. A ViewGroup showing a
// content of a given size at a scale, panned with one finger and zoomed with a pinch or a
// double tap, within scale limits and a minimum scale mode.
package com.qozix.tileview.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class ZoomPanLayout extends ViewGroup {

    /**
     * Smallest scale allowed by the view size: FIT shows the whole content, FILL covers the whole
     * view, NONE sets no bound.
     */
    public enum MinimumScaleMode {
        FIT, FILL, NONE
    }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private float requestedScale = 1f;
    private float minScale = 0f;
    private float maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public ZoomPanLayout(Context context) {
        this(context, null);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipChildren(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Doubles the scale, or goes back to the smallest once at the largest.
                scaleAround(scale >= getEffectiveMaxScale() - 0.001f ? getEffectiveMinScale() : scale * 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onEmptyTap(e.getX() + getScrollX(), e.getY() + getScrollY());
                return true;
            }
        });
    }

    /**
     * @param width  content width at scale 1, in pixels
     * @param height content height at scale 1, in pixels
     */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(requestedScale);
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getScaledWidth() {
        return Math.round(baseWidth * scale);
    }

    public int getScaledHeight() {
        return Math.round(baseHeight * scale);
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(requestedScale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(requestedScale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * The scale is brought within the limits; it is applied again when the view gets its size, so
     * 0 asks for the smallest scale allowed.
     */
    public void setScale(float scale) {
        requestedScale = scale;
        applyScale(scale);
        constrainScroll(getScrollX(), getScrollY());
    }

    /**
     * Called on a tap that no child took, with the point in content pixels at the current scale.
     */
    protected void onEmptyTap(float x, float y) {
    }

    /**
     * Called after the scale changed.
     */
    protected void onScaleChanged(float scale) {
    }

    private float getEffectiveMinScale() {
        float modeScale = 0f;
        if (baseWidth > 0 && baseHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float scaleX = (float) getWidth() / baseWidth;
            float scaleY = (float) getHeight() / baseHeight;
            if (minimumScaleMode == MinimumScaleMode.FIT) {
                modeScale = Math.min(scaleX, scaleY);
            } else if (minimumScaleMode == MinimumScaleMode.FILL) {
                modeScale = Math.max(scaleX, scaleY);
            }
        }
        return Math.min(Math.max(minScale, modeScale), getEffectiveMaxScale());
    }

    private float getEffectiveMaxScale() {
        return Math.max(maxScale, minScale);
    }

    private void applyScale(float newScale) {
        float clamped = Math.max(getEffectiveMinScale(), Math.min(newScale, getEffectiveMaxScale()));
        if (clamped <= 0f) {
            // Without a size yet, nothing can be drawn at 0: keep 1 until the size is known.
            clamped = getWidth() > 0 ? Math.max(clamped, 0.01f) : 1f;
        }
        if (clamped != scale) {
            scale = clamped;
            onScaleChanged(scale);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Zooms keeping the content point under the focus in place.
     */
    private void scaleAround(float newScale, float focusX, float focusY) {
        float contentX = (getScrollX() + focusX) / scale;
        float contentY = (getScrollY() + focusY) / scale;
        applyScale(newScale);
        requestedScale = scale;
        constrainScroll(Math.round(contentX * scale - focusX), Math.round(contentY * scale - focusY));
    }

    /**
     * Keeps the view over the content; a content smaller than the view is centred.
     */
    private void constrainScroll(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        int scaledWidth = getScaledWidth();
        int scaledHeight = getScaledHeight();
        int newX = scaledWidth <= width ? -(width - scaledWidth) / 2 : Math.max(0, Math.min(x, scaledWidth - width));
        int newY = scaledHeight <= height ? -(height - scaledHeight) / 2 : Math.max(0, Math.min(y, scaledHeight - height));
        if (newX != getScrollX() || newY != getScrollY()) {
            scrollTo(newX, newY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale(requestedScale);
        constrainScroll(getScrollX(), getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                return Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    constrainScroll(Math.round(getScrollX() + lastX - ev.getX()), Math.round(getScrollY() + lastY - ev.getY()));
                }
                lastX = ev.getX();
                lastY = ev.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(remaining);
                lastY = ev.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }
}

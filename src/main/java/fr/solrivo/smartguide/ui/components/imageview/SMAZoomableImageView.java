package fr.solrivo.smartguide.ui.components.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose image fits the view and zooms with a pinch or a double tap, from 1x up to the
 * maximum zoom; a zoomed image pans with one finger. A single tap still reaches the click
 * listener. A maximum of 1 turns zooming off.
 */
public class SMAZoomableImageView extends AppCompatImageView {

    private float maxZoom = 3f;
    private float zoom = 1f;
    private float panX;
    private float panY;
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float lastX;
    private float lastY;

    public SMAZoomableImageView(Context context) {
        this(context, null);
    }

    public SMAZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMAZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms in to half the range, or back to 1x when already zoomed.
                zoomAround(zoom > 1f ? 1f : Math.max(1f, maxZoom / 2f), e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * @param maxZoom the largest zoom factor; the current zoom is brought within it
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1f, maxZoom);
        zoomAround(Math.min(zoom, this.maxZoom), getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        panX = 0f;
        panY = 0f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue panning from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // While zoomed, a parent pager must not take the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private void zoomAround(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(newZoom, maxZoom));
        float factor = newZoom / zoom;
        // Keeps the image point under the focus where it is.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        panX = (panX + centerX - focusX) * factor + focusX - centerX;
        panY = (panY + centerY - focusY) * factor + focusY - centerY;
        zoom = newZoom;
        updateMatrix();
    }

    /**
     * Fits the image in the view, scales it by the zoom around the view centre, then applies the
     * pan, kept so the image never leaves a gap it could fill.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float fit = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
        float scale = fit * zoom;
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        float maxPanX = Math.max(0f, (imageWidth - viewWidth) / 2f);
        float maxPanY = Math.max(0f, (imageHeight - viewHeight) / 2f);
        panX = Math.max(-maxPanX, Math.min(panX, maxPanX));
        panY = Math.max(-maxPanY, Math.min(panY, maxPanY));

        drawMatrix.reset();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate((viewWidth - imageWidth) / 2f + panX, (viewHeight - imageHeight) / 2f + panY);
        setImageMatrix(drawMatrix);
    }
}

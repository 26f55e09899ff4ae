/*
 * Stand-in for the Mapbox map view. The Mapbox SDK is not served here, so this plain view only
 * places markers by latitude/longitude on a blank street-map background (the markers' bounding
 * box fills the view), shows the title of a tapped marker in a callout and reports a tap on
 * that callout. No tiles, no network.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    /** Told when the callout of a marker is tapped, with the marker's id. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(int markerId);
    }

    private static class Marker {
        final int id;
        final double lat;
        final double lng;
        final String title;

        Marker(int id, double lat, double lng, String title) {
            this.id = id;
            this.lat = lat;
            this.lng = lng;
            this.title = title;
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private Marker selected;
    private final RectF calloutRect = new RectF();
    private OnInfoWindowClickListener infoWindowClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(232, 236, 226));
    }

    public void addMarker(int id, double lat, double lng, String title) {
        markers.add(new Marker(id, lat, lng, title));
        invalidate();
    }

    public void clearMarkers() {
        markers.clear();
        selected = null;
        invalidate();
    }

    /** Opens the callout of the marker with this id, if any. */
    public void selectMarker(int id) {
        selected = null;
        for (Marker marker : markers) {
            if (marker.id == id) {
                selected = marker;
            }
        }
        invalidate();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Screen position of a marker: the markers' bounding box, with a margin, fills the view. */
    private float[] project(Marker marker) {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (Marker m : markers) {
            minLat = Math.min(minLat, m.lat);
            maxLat = Math.max(maxLat, m.lat);
            minLng = Math.min(minLng, m.lng);
            maxLng = Math.max(maxLng, m.lng);
        }
        float margin = 48 * density;
        float w = Math.max(1, getWidth() - 2 * margin);
        float h = Math.max(1, getHeight() - 2 * margin);
        float x = maxLng > minLng ? (float) ((marker.lng - minLng) / (maxLng - minLng)) * w : w / 2;
        // North is up: the largest latitude is at the top.
        float y = maxLat > minLat ? (float) ((maxLat - marker.lat) / (maxLat - minLat)) * h : h / 2;
        return new float[]{margin + x, margin + y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * density);
        paint.setColor(Color.WHITE);
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(0, getHeight() * i / 4f, getWidth(), getHeight() * i / 4f, paint);
            canvas.drawLine(getWidth() * i / 4f, 0, getWidth() * i / 4f, getHeight(), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            float[] p = project(marker);
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 3 * density, paint);
        }
        calloutRect.setEmpty();
        if (selected != null) {
            float[] p = project(selected);
            String title = selected.title != null ? selected.title : "";
            paint.setTextSize(14 * density);
            float textWidth = paint.measureText(title);
            float pad = 8 * density;
            calloutRect.set(p[0] - textWidth / 2 - pad, p[1] - 12 * density - 20 * density - 2 * pad,
                    p[0] + textWidth / 2 + pad, p[1] - 12 * density);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(calloutRect, 4 * density, 4 * density, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(title, calloutRect.left + pad, calloutRect.bottom - pad - 4 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (selected != null && calloutRect.contains(event.getX(), event.getY())) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(selected.id);
            }
            return true;
        }
        // The nearest marker within 24dp is selected; a tap elsewhere closes the callout.
        Marker nearest = null;
        float best = 24 * density;
        for (Marker marker : markers) {
            float[] p = project(marker);
            float d = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        selected = nearest;
        invalidate();
        performClick();
        return true;
    }
}

package fr.solrivo.smartguide.ui.components.map.listener;

import android.graphics.drawable.Drawable;

/**
 * Callouts of an SMAMapView: the disclosure image they show and what a tap on one does.
 */
public interface MapCalloutClickListener {

    /**
     * @param pinIdx the POI index the pin was added with
     */
    void onCalloutClick(int pinIdx);

    Drawable getCalloutDisclosureDrawable();
}

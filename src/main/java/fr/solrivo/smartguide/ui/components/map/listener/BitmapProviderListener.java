package fr.solrivo.smartguide.ui.components.map.listener;

import android.content.Context;

import fr.solrivo.smartguide.utils.assets.SMADrawable;

/**
 * Serves the map's tile images by file name.
 */
public interface BitmapProviderListener {

    /**
     * @return the image, or null when the file does not exist
     */
    SMADrawable getDrawable(String fileName, Context context);
}

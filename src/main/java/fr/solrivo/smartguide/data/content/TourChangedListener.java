package fr.solrivo.smartguide.data.content;

/**
 * Told when the tours' content changes (active tags).
 */
public interface TourChangedListener {
    void onTourChangedListener();
}

package fr.solrivo.smartguide.ui.fragment

import fr.solrivo.smartguide.data.structure.ClassStyleDescription

/**
 * POI detail (player type 5) whose header is the carousel of the POI's images: POIBaseFragment
 * builds it (poi_pager of MediaImageFragments with dots) whenever the carousel type is above 0, so
 * this screen starts with type 1. A poi_int_carousel_type in the class style still wins.
 */
class POICarouselFragment : POIViewerFragment() {
    init {
        carouselType = 1
    }

    override fun initDesign(className: String) {
        super.initDesign(className)
        // The carousel dots read their colours from the class style, so one must exist.
        if (classStyleDescription == null) {
            classStyleDescription = ClassStyleDescription()
        }
    }
}

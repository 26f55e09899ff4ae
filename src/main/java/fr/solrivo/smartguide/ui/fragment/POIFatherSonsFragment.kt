package fr.solrivo.smartguide.ui.fragment

/**
 * POI detail (player type 4) of a parent POI with its child POIs listed below: POIBaseFragment
 * embeds a ListRelatedPOIFragment of related_pois_idx in related_poi_fragment_container.
 */
class POIFatherSonsFragment : POIViewerFragment()

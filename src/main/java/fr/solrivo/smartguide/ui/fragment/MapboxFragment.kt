package fr.solrivo.smartguide.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.mapbox.mapboxsdk.maps.MapView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.content.RestrictedTourPOI
import fr.solrivo.smartguide.data.content.Tour
import fr.solrivo.smartguide.data.content.TourChangedListener
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation

/**
 * Street map (map engine "mapbox") with a marker at map_lat/map_lng for each POI of the tour, or
 * only for poi_poi_idx with its callout open. As in [MapFragment], a callout tap opens the POI
 * (except in the single POI mode) and the markers follow the active tags.
 */
class MapboxFragment : BaseFragment(), TourChangedListener {

    private var currentView: View? = null
    private var mapView: MapView? = null
    private var currentTour: Tour? = null
    private var viewController: ViewControllerDescription? = null
    var tourIdx: Int = 0

    private var BACKGROUND = "#FFFFFF"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_mapbox, container, false)
        initDesign(javaClass.simpleName)
        initContentViews()
        return currentView
    }

    override fun onResume() {
        super.onResume()
        AppContent.getInstance()?.addTourChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        AppContent.getInstance()?.removeTourChangedListener(this)
    }

    override fun initContentViews() {
        arguments?.let { viewController = it.getSerializable("extra_view_controller") as ViewControllerDescription? }
        currentView?.findViewById<View>(R.id.map_background)?.setBackgroundColor(Color.parseColor(BACKGROUND))
        val vc = viewController ?: return
        tourIdx = vc.getDescription(resourceString(R.string.global_tour)) as Int
        mapView = currentView?.findViewById(R.id.mapbox_view)
        mapView?.setOnInfoWindowClickListener(object : MapView.OnInfoWindowClickListener {
            override fun onInfoWindowClick(markerId: Int) {
                onCalloutClick(markerId)
            }
        })
        onTourChangedListener()
    }

    /**
     * Places the markers of the tour as filtered by the active tags, and shows the count of
     * matching POIs when tags are active.
     */
    override fun onTourChangedListener() {
        val map = mapView ?: return
        currentTour = AppContent.getInstance()?.getTour(tourIdx)
        val tour = currentTour ?: return
        map.clearMarkers()
        val poiIdx = viewController?.getDescription(resourceString(R.string.poi_poi_idx)) as Int?
        for (idx in if (poiIdx != null) listOf(poiIdx) else tour.pois_idx) {
            val poi = AppContent.getInstance()?.getPOI(idx) ?: continue
            val mapPoint = poi.mapPoint(tour.map_idx) ?: continue
            map.addMarker(poi.idx, mapPoint.map_lat, mapPoint.map_lng, poi.titleCartel)
        }
        val filterBar = currentView?.findViewById<View>(R.id.filter_bar)
        if (poiIdx != null) {
            filterBar?.visibility = View.GONE
            map.selectMarker(poiIdx)
        } else if (!AppContent.getInstance()!!.activeTags.isNullOrEmpty()) {
            filterBar?.visibility = View.VISIBLE
            val poiCount = tour.pois_idx.size
            currentView?.findViewById<TextView>(R.id.filter_result_text)?.text =
                requireActivity().resources.getQuantityString(R.plurals.MATCHING_RESULT, poiCount, poiCount)
        } else {
            filterBar?.visibility = View.GONE
        }
    }

    /**
     * Opens the POI of the tapped callout, as MapFragment does: with display_poi_bottom_bar the
     * tour's POI list is passed and the screen fades in, otherwise it slides in.
     */
    private fun onCalloutClick(pinIdx: Int) {
        if (viewController?.getDescription(resourceString(R.string.poi_poi_idx)) != null) return
        val poi = AppContent.getInstance()?.getPOI(pinIdx) ?: return
        val restrictedTourPOI = RestrictedTourPOI(poi, tourIdx)
        var poisIdx: List<Int>? = null
        var animation = FragmentAnimation.SLIDE_RIGHT
        if (viewController?.getDescription(resourceString(R.string.display_poi_bottom_bar)) as Boolean? == true) {
            poisIdx = currentTour?.pois_idx
            animation = FragmentAnimation.FADE
        }
        (activity as MainActivity).replaceFragment(
            StructureManager.getPOIViewController(
                requireContext(),
                restrictedTourPOI.title,
                restrictedTourPOI.player_type,
                restrictedTourPOI.tour_idx,
                restrictedTourPOI.idx,
                poisIdx
            ), null, animation
        )
    }

    /**
     * The background comes from media_bkg, of the class style then of the view controller.
     */
    override fun initDesign(classPath: String) {
        val classStyleDescription = AppStructure.instance?.getClassStyleDescription(classPath)
            ?: AppStructure.instance?.getClassStyleDescription(javaClass.name)
        (classStyleDescription?.getDescription(resourceString(R.string.media_bkg)) as String?)?.let { BACKGROUND = it }
        arguments?.let { viewController = it.getSerializable("extra_view_controller") as ViewControllerDescription? }
        (viewController?.getDescription(resourceString(R.string.media_bkg)) as String?)?.let { BACKGROUND = it }
    }
}

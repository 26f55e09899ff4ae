/*
 * Shows one tour's map as a zoomable tile view, with pins placed from each POI's point on that
 * map. When the fragment is created, initDesign applies style values and then initContentViews
 * reads the serialized view controller from the arguments. It then resolves the tour, the map and
 * the map's media, and configures the SMAMapView's size, tiles, scale, bounds and pins. Without a
 * poi_poi_idx entry the fragment is in tour mode: it pins every POI of the tour, rebuilds them on
 * tour changes, and opens a POI screen when a callout is clicked. With that entry it pins that one
 * POI and opens its callout. Three calibration points switch both bounds and pins from unit
 * map_x/map_y to lng/lat.
 */
package fr.solrivo.smartguide.ui.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.qozix.tileview.widgets.ZoomPanLayout

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.content.Map
import fr.solrivo.smartguide.data.content.Media
import fr.solrivo.smartguide.data.content.RestrictedTourPOI
import fr.solrivo.smartguide.data.content.Tour
import fr.solrivo.smartguide.data.content.TourChangedListener
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.components.map.SMAMapView
import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMADrawable
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation

/**
 * View controller displaying a [Map] with the pins of the POIs of a tour.
 */
open class MapFragment : BaseFragment(), TourChangedListener {

    /**
     * Root view inflated in onCreateView; every findViewById in initDesign and initContentViews
     * goes through it, so both must run after inflation.
     */
    private var currentView: View? = null
    /**
     * Tour at tourIdx, loaded in initContentViews and loaded again on every tour change.
     */
    protected var currentTour: Tour? = null
    protected var map: Map? = null
    /**
     * Copied from the map in initContentViews just before pins are placed; a size of exactly 3
     * selects lng/lat coordinates, and onTourChangedListener reuses it to pick the same coordinate
     * fields.
     */
    private var calibrationPoints: List<Map.CalibrationPoint>? = null
    protected var background: RelativeLayout? = null
    protected var mapView: SMAMapView? = null
    /**
     * Density bucket 1, 3 or 5 computed in initContentViews and passed to every pin and disclosure
     * drawable through density().
     */
    protected var density: Int = 0

    /**
     * Returns the index of the Tour displayed in the Map Fragment.
     */
    var tourIdx: Int = 0

    /**
     * Description deserialized from the "extra_view_controller" argument; its poi_poi_idx entry
     * decides between tour mode and single-POI mode throughout the class.
     */
    protected var viewController: ViewControllerDescription? = null
    /**
     * Media of the map, supplying the full pixel width and height for the map view and the
     * filename prefix of the tile images.
     */
    private var mediaMap: Media? = null
    /**
     * Hex color for the background layout, white unless a class style or the view controller
     * overrides it in initDesign; parsed with Color.parseColor in initContentViews.
     */
    private var BACKGROUND = "#FFFFFF"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment hands the view back to
        // its host.
        currentView = inflater.inflate(R.layout.fragment_map_view, container, false)
        // initDesign must run before initContentViews, since it sets BACKGROUND and the shared
        // callout styles that the map setup then uses.
        initDesign(javaClass.simpleName)
        initContentViews()
        return currentView
    }

    /**
     * Rebuilds every pin for the tour at tourIdx. Old pins are cleared first so pins are not
     * duplicated. A POI index with no POI throws a NullPointerException, and a POI without a point
     * on this map is skipped. A fragment without a map, or showing a single POI, is left as it is.
     */
    override fun onTourChangedListener() {
        // Returning when mapView is null covers a tour change arriving before setup; single-POI
        // mode keeps its one pin instead of showing the tour's pins.
        if (mapView == null || viewController?.getDescription(resourceString(R.string.poi_poi_idx)) != null) return
        // The tour is fetched again because the change may have replaced the POI list behind the
        // same index.
        currentTour = AppContent.getInstance()?.getTour(tourIdx)
        mapView?.resetPins()
        currentTour!!.pois_idx.forEach { poiIdx ->
            val poi = AppContent.getInstance()?.getPOI(poiIdx) ?: throw NullPointerException()
            // The point is looked up for this tour's map, so a POI placed only on other maps
            // yields null here.
            var mapPoint = poi.mapPoint(currentTour?.map_idx ?: throw NullPointerException())

            mapPoint?.let {
                // pin_media_idx 0 selects the default "map_pin.png". Any other value names a media
                // file, so 12 loads "media12.png".
                if (mapPoint!!.pin_media_idx == 0) {
                    mapView?.addPin(
                        if (calibrationPoints?.size == 3) mapPoint!!.map_lng else mapPoint!!.map_x,
                        if (calibrationPoints?.size == 3) mapPoint!!.map_lat else mapPoint!!.map_y,
                        assetManager.getDrawable("map_pin.png")?.density(density),
                        poi.titleCartel,
                        poi.idx
                    ) ?: throw NullPointerException()
                } else {
                    mapView?.addPin(
                        if (calibrationPoints?.size == 3) mapPoint!!.map_lng else mapPoint!!.map_x,
                        if (calibrationPoints?.size == 3) mapPoint!!.map_lat else mapPoint!!.map_y,
                        assetManager.getDrawable("media${mapPoint!!.pin_media_idx}.png")
                            ?.density(density), poi.titleCartel, poi.idx
                    ) ?: throw NullPointerException()
                }
            }

        }
        // Counts the tour's POI indices, including POIs whose pin was skipped for having no point
        // on this map.
        var poiCount: Int? = currentTour?.pois_idx?.size
        // The result count is shown only while tags are active; for example 7 POI indices give the
        // MATCHING_RESULT plural for 7.
        if (!(AppContent.getInstance() ?: throw NullPointerException()).activeTags
                .isNullOrEmpty() && poiCount != null
        ) {
            background?.findViewById<View?>(R.id.filter_bar)?.visibility = View.VISIBLE
            (background?.findViewById<View?>(R.id.filter_result_text) as TextView).text =
                requireActivity().resources.getQuantityString(
                    R.plurals.MATCHING_RESULT,
                    poiCount,
                    poiCount
                )
        } else {
            // Without active tags the filter bar is hidden, and shown again once tags are active.
            background?.findViewById<View?>(R.id.filter_bar).let { it?.visibility = View.GONE }
        }

    }

    /**
     * Tour-change callbacks are received only between onResume and onPause, so a paused map gets
     * no pin rebuilds.
     */
    override fun onResume() {
        super.onResume()
        AppContent.getInstance()?.addTourChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        AppContent.getInstance()?.removeTourChangedListener(this)
    }

    override fun initContentViews() {
        // The same argument was already read in initDesign; a non-ViewControllerDescription value
        // would fail this cast.
        arguments?.let { viewController = it.getSerializable("extra_view_controller") as ViewControllerDescription }
        background = currentView?.findViewById(R.id.map_background)
        // Color.parseColor throws IllegalArgumentException if BACKGROUND from the style or view
        // controller is not a valid color string.
        background?.setBackgroundColor(Color.parseColor(BACKGROUND))

        if (viewController != null) {
            // global_tour must be stored as an Int; the cast throws if it is missing or has
            // another type.
            tourIdx = viewController!!.getDescription(resourceString(R.string.global_tour)) as Int
            currentTour = AppContent.getInstance()?.getTour(tourIdx)
            // Without a tour, or later without a map, no tiles, bounds or pins are set up and only
            // the background color is applied.
            if (currentTour != null) {
            map = AppContent.getInstance()?.getMap(currentTour!!.map_idx)
            map?.let { m ->
                mediaMap = AppContent.getInstance()?.getMedia(m.media_role.media_idx)
                // Same filter-bar rule as in onTourChangedListener, but this path only sets the
                // text or hides the bar and never switches it to visible.
                var poiCount: Int? = currentTour?.pois_idx?.size
                if (!(AppContent.getInstance() ?: throw NullPointerException()).activeTags
                        .isNullOrEmpty() && poiCount != null
                ) {
                    (background?.findViewById<View?>(R.id.filter_result_text) as TextView).text =
                        requireActivity().resources.getQuantityString(
                            R.plurals.MATCHING_RESULT,
                            poiCount,
                            poiCount
                        )
                } else {
                    background?.findViewById<View?>(R.id.filter_bar).let { it?.visibility = View.GONE }
                }

                // Pin density bucket from the screen density
                val dp = Utils.getDp(requireActivity())

                // Worked values: dp 1.5 gives 1, exactly 2.0 gives 3, and 2.625 or 3.0 give 5.
                density = when {
                    dp < 2 -> 1
                    dp == 2F -> 3
                    else -> 5
                }

                // The map view is looked up again here even if initDesign already found it.
                mapView = currentView?.findViewById(R.id.map)
                // The map view is sized to the full pixel dimensions of the map media, and
                // mediaMap must exist or the non-null assertion throws.
                mapView!!.init(mediaMap!!.full_width,
                    mediaMap!!.full_height,
                    object : BitmapProviderListener {
                        // Tile and asset file names asked for by the map view are resolved through
                        // this fragment's asset manager.
                        override fun getDrawable(fileName: String, context: Context?): SMADrawable? {
                            return assetManager.getDrawable(fileName)
                        }
                    }, object : MapCalloutClickListener {
                        // pinIdx is the POI index given as the last argument of addPin, so it can
                        // be passed straight to getPOI; in single-POI mode clicks do nothing.
                        override fun onCalloutClick(pinIdx: Int) {
                            if (viewController!!.getDescription(resourceString(R.string.poi_poi_idx)) == null) {
                                AppContent.getInstance()?.getPOI(pinIdx)?.let { poi ->
                                    val restrictedTourPOI = RestrictedTourPOI(poi, tourIdx)
                                    var poisIdx: List<Int>? = null
                                    val animation: FragmentAnimation
                                    // A true display_poi_bottom_bar opens the POI with a fade and
                                    // hands over the tour's POI list; false or absent slides from
                                    // the right with a null list.
                                    if (viewController?.getDescription(resourceString(R.string.display_poi_bottom_bar)) != null) {
                                        if (viewController?.getDescription(resourceString(R.string.display_poi_bottom_bar)) as Boolean) {
                                            poisIdx = currentTour!!.pois_idx
                                            animation = FragmentAnimation.FADE
                                        } else {
                                            animation = FragmentAnimation.SLIDE_RIGHT
                                        }
                                    } else {
                                        animation = FragmentAnimation.SLIDE_RIGHT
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

                            }
                        }

                        // The disclosure icon is loaded at the same density bucket as the pins; a
                        // missing image throws NullPointerException.
                        override fun getCalloutDisclosureDrawable(): Drawable {
                            return assetManager.getDrawable("map_disclosure.png")?.density(density)
                                ?: throw NullPointerException()
                        }

                    })

                // Detail level tiles are PNG when the first PNG tile exists, JPG otherwise
                if (assetManager.getInputStream(mediaMap!!.filename + "_100_01.png")?.also { it.close() } != null) {
                    mapView?.addDetailLevels(mediaMap?.filename ?: throw NullPointerException(), ".png")
                } else {
                    mapView?.addDetailLevels(mediaMap?.filename ?: throw NullPointerException(), ".jpg")
                }

                // Zoom limit depends on the app
                if ("sample-museum-a" == "sample-museum-b") {
                    mapView?.setScaleLimits(0f, 0.7f)
                } else {
                    mapView?.setScaleLimits(0f, 3f)
                }

                if (viewController != null) {
                    // map_fill_mode 0 fits the whole map in the view and 1 fills the view; any
                    // other value keeps the view's default minimum scale mode.
                    if (viewController?.getDescription(resourceString(R.string.map_fill_mode)) != null) {
                        val mapMode: Int =
                            viewController?.getDescription(resourceString(R.string.map_fill_mode)) as Int
                        if (mapMode == 0) {
                            mapView?.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT)
                        } else if (mapMode == 1) {
                            mapView?.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL)
                        }
                    }
                } else {
                    mapView?.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT)
                }

                // Asking for scale 0 lets ZoomPanLayout clamp to its minimum scale, so the map
                // opens fully zoomed out under the chosen fit or fill mode.
                mapView?.scale = 0F

                // Must be set before the branch below, which reads it to choose bounds and pin
                // coordinates.
                calibrationPoints = map?.calibrationPoints

                // Tour mode: one pin for each POI of the tour that has a point on this map.
                if (viewController?.getDescription(resourceString(R.string.poi_poi_idx)) == null) {
                    // Without exactly three calibration points the map spans 0 to 1 on both axes,
                    // so map_x 0.5 and map_y 0.25 put a pin at the horizontal centre, a quarter of
                    // the way down.
                    if (calibrationPoints == null || calibrationPoints?.size != 3) {
                        mapView?.defineBounds(0.0, 0.0, 1.0, 1.0)

                        currentTour!!.pois_idx.forEach {
                            // In this branch an unknown POI index is skipped, whereas the
                            // calibrated branch and onTourChangedListener throw for it.
                            var poi = AppContent.getInstance()?.getPOI(it)
                            var mapPoint = poi?.mapPoint(currentTour?.map_idx ?: throw NullPointerException())

                            mapPoint?.let {
                                if (mapPoint!!.pin_media_idx == 0) {
                                    mapView?.addPin(
                                        mapPoint!!.map_x,
                                        mapPoint!!.map_y,
                                        assetManager.getDrawable("map_pin.png")?.density(density),
                                        poi!!.titleCartel,
                                        poi.idx
                                    ) ?: throw NullPointerException()
                                } else {
                                    mapView?.addPin(
                                        mapPoint!!.map_x,
                                        mapPoint!!.map_y,
                                        assetManager.getDrawable("media${mapPoint!!.pin_media_idx}.png")
                                            ?.density(density), poi!!.titleCartel, poi.idx
                                    ) ?: throw NullPointerException()
                                }
                            }

                        }
                    } else {
                        // Calibration point 0 gives the left and top edges and point 2 the right
                        // and bottom, so pins placed by lng/lat fall between those two corners;
                        // point 1 is not used here.
                        mapView?.defineBounds(
                            calibrationPoints?.get(0)?.lng ?: throw NullPointerException(),
                            calibrationPoints?.get(0)?.lat ?: throw NullPointerException(),
                            calibrationPoints?.get(2)?.lng ?: throw NullPointerException(),
                            calibrationPoints?.get(2)?.lat ?: throw NullPointerException()
                        )

                        currentTour!!.pois_idx.forEach {
                            val poi = AppContent.getInstance()?.getPOI(it) ?: throw NullPointerException()
                            val mapPoint = poi.mapPoint(currentTour?.map_idx ?: throw NullPointerException())

                            mapPoint?.let {
                                if (mapPoint.pin_media_idx == 0) {
                                    mapView?.addPin(
                                        mapPoint.map_lng,
                                        mapPoint.map_lat,
                                        assetManager.getDrawable("map_pin.png")?.density(density),
                                        poi.titleCartel,
                                        poi.idx
                                    ) ?: throw NullPointerException()
                                } else {

                                    mapView?.addPin(
                                        mapPoint.map_lng,
                                        mapPoint.map_lat,
                                        assetManager.getDrawable("media${mapPoint.pin_media_idx}.png")
                                            ?.density(density),
                                        poi.titleCartel,
                                        poi.idx
                                    ) ?: throw NullPointerException()
                                }
                            }
                        }
                    }
                } else {
                    // Single-POI mode: the filter bar is always hidden and only the POI named by
                    // poi_poi_idx is pinned.
                    background?.findViewById<View?>(R.id.filter_bar).let { it?.visibility = View.GONE }

                    if (calibrationPoints != null && calibrationPoints?.size == 3) {
                        mapView?.defineBounds(
                            calibrationPoints?.get(0)?.lng ?: throw NullPointerException(),
                            calibrationPoints?.get(0)?.lat ?: throw NullPointerException(),
                            calibrationPoints?.get(2)?.lng ?: throw NullPointerException(),
                            calibrationPoints?.get(2)?.lat ?: throw NullPointerException()
                        )
                        val poi =
                            AppContent.getInstance()?.getPOI(viewController!!.getDescription(getString(R.string.poi_poi_idx)) as Int)
                                ?: throw NullPointerException()
                        val mapPoint = poi.mapPoint(currentTour?.map_idx ?: throw NullPointerException())
                        // The coordinates are kept in one array so the pin and the later callout
                        // use exactly the same position.
                        val mapCoords = DoubleArray(2)
                        mapCoords[0] = mapPoint?.map_lng ?: throw NullPointerException()
                        mapCoords[1] = mapPoint.map_lat

                        mapPoint?.let {
                            if (mapPoint.pin_media_idx == 0) {
                                // The pin carries poi.title, while the callout below shows
                                // poi.titleCartel.
                                mapView?.addPin(
                                    mapCoords[0],
                                    mapCoords[1],
                                    assetManager.getDrawable("map_pin.png")?.density(density),
                                    poi.title,
                                    poi.idx
                                ) ?: throw NullPointerException()
                            } else {
                                mapView?.addPin(
                                    mapCoords[0],
                                    mapCoords[1],
                                    assetManager.getDrawable("media${mapPoint.pin_media_idx}.png")
                                        ?.density(density),
                                    poi.title,
                                    poi.idx
                                ) ?: throw NullPointerException()
                            }

                            // Posting delays the callout to a later turn of the main thread's
                            // queue, instead of opening it while the view is still being created.
                            mapView?.post(object : Runnable {
                                override fun run() {
                                    mapView?.showCallout(
                                        viewController?.getDescription(
                                            getString(
                                                R.string.poi_poi_idx
                                            )
                                        ) as Int?
                                            ?: throw NullPointerException(),
                                        currentView?.context,
                                        mapCoords,
                                        poi.titleCartel,
                                        false
                                    )
                                }
                            })
                        } ?: throw NullPointerException()


                    } else {
                        // Same single-POI steps as the calibrated branch, but with unit bounds and
                        // the map_x/map_y coordinates.
                        mapView?.defineBounds(0.0, 0.0, 1.0, 1.0)

                        val poi =
                            AppContent.getInstance()?.getPOI(
                                viewController!!.getDescription(getString(R.string.poi_poi_idx)) as Int
                            ) ?: throw NullPointerException()
                        val mapPoint = poi.mapPoint(currentTour?.map_idx ?: throw NullPointerException())
                        val mapCoords = DoubleArray(2)
                        mapCoords[0] = mapPoint?.map_x ?: throw NullPointerException()
                        mapCoords[1] = mapPoint.map_y

                        mapPoint?.let {
                            if (mapPoint.pin_media_idx == 0) {
                                mapView?.addPin(
                                    mapCoords[0],
                                    mapCoords[1],
                                    assetManager.getDrawable("map_pin.png")?.density(density),
                                    poi.title,
                                    poi.idx
                                ) ?: throw NullPointerException()
                            } else {
                                mapView?.addPin(
                                    mapCoords[0],
                                    mapCoords[1],
                                    assetManager.getDrawable("media${mapPoint.pin_media_idx}.png")
                                        ?.density(density),
                                    poi.title,
                                    poi.idx
                                ) ?: throw NullPointerException()
                            }
                        } ?: throw NullPointerException()

                        // Same deferred callout as in the calibrated branch, anchored at the unit
                        // coordinates.
                        mapView?.post {
                            mapView?.showCallout(
                                viewController?.getDescription(
                                    getString(
                                        R.string.poi_poi_idx
                                    )
                                ) as Int?
                                    ?: throw NullPointerException(),
                                currentView?.context,
                                mapCoords,
                                poi.titleCartel,
                                false
                            ) ?: throw NullPointerException()
                        }
                    }
                }
            }
            }
        }
    }

    /**
     * This is called only for configuration changes the activity handles itself; on landscape it
     * forces the activity back to portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Forwards the list of POI indices to the map view; before initContentViews has set mapView
     * the call does nothing.
     */
    fun showSomePinsOnly(poisIdx: List<Int>) {
        mapView?.showSomePinsOnly(poisIdx)
    }

    override fun initDesign(classPath: String) {
        // The style is looked up under the simple class name first and then the fully qualified
        // name, so a subclass can have its own style.
        var classStyleDescription =  AppStructure.instance?.getClassStyleDescription(classPath)
        if (classStyleDescription == null) {
            classStyleDescription =  AppStructure.instance?.getClassStyleDescription(javaClass.name)
        }
        classStyleDescription?.let { style ->
            if (style.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                // These callout fields are assigned on SMAMapView itself, so the values are shared
                // by every map view and remain after this fragment is gone.
                SMAMapView.BACKGROUND_MAP_CALLOUT =
                    style.getDescription(resourceString(R.string.map_color_callout_bkg)) as String
            }
            if (style.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT =
                    style.getDescription(resourceString(R.string.map_color_callout_text)) as String
            }
            if (style.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE =
                    style.getDescription(resourceString(R.string.map_file_callout_disclosure)) as String
            }
            if (style.getDescription(resourceString(R.string.media_bkg)) != null) {
                BACKGROUND =
                    style.getDescription(resourceString(R.string.media_bkg)) as String
            }
            // Unlike the other callout settings, the font can come only from the class style, not
            // from the view controller.
            if (style.getDescription(resourceString(R.string.map_font_callout_text)) != null) {
                SMAMapView.FONT_MAP_CALLOUT_TEXT =
                    style.getDescription(resourceString(R.string.map_font_callout_text)) as String
            }
        }

        // View-controller values read below override the class style for the background and the
        // three callout settings.
        arguments?.let { viewController = it.getSerializable("extra_view_controller") as ViewControllerDescription }

        if (viewController != null) {
            if (mapView == null) {
                mapView = currentView?.findViewById(R.id.map)
            }

            if (viewController?.getDescription(resourceString(R.string.media_bkg)) != null) {
                BACKGROUND =
                    viewController?.getDescription(resourceString(R.string.media_bkg)) as String
            }

            if (viewController?.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                SMAMapView.BACKGROUND_MAP_CALLOUT =
                    viewController?.getDescription(resourceString(R.string.map_color_callout_bkg)) as String
            }

            if (viewController?.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT =
                    viewController?.getDescription(resourceString(R.string.map_color_callout_text)) as String
            }

            if (viewController?.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE =
                    viewController?.getDescription(resourceString(R.string.map_file_callout_disclosure)) as String
            }
        }
    }

    companion object {
        /**
         * Creates the fragment without arguments, so viewController stays null, initContentViews
         * sets up no map, and only the background color is applied.
         */
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }
}

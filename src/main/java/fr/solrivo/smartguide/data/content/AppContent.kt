/*
 * Holds one shared set of guide content (POIs, tours, medias, maps and beacons) and looks entries
 * up by their idx. The companion keeps the current instance, and readResolve makes deserialization
 * hand back that instance instead of a second copy. Active tags drive tour filtering: getTour
 * builds a filtered copy of a tour according to the filter mode stored in SharedPref. addActiveTag
 * and removeActiveTag notify the registered TourChangedListener objects, so listeners can fetch
 * the tour again through getTour.
 */
package fr.solrivo.smartguide.data.content

import fr.solrivo.smartguide.data.beacon.Beacon
import fr.solrivo.smartguide.utils.SharedPref
import java.io.Serializable

/**
 * The constructor is private, so new instances are only created inside this class, by the
 * companion.
 */
@Suppress("unused") class AppContent : Serializable {
    private constructor()

    // Keeps the singleton when deserializing
    private fun readResolve(): Any? {
        // Serialization replaces the object it has just read with the current singleton, so the
        // deserialized field values are discarded, and null is returned if instance has been
        // cleared.
        return instance
    }

    /**
     * Schema version this code expects: isValid passes only when the loaded schemaVersion equals
     * 3.
     */
    private var SCHEMA_VERSION_APP_CONTENT = 3

    /* DATAS */
    private var idx: Int = 0
    private var name: String? = null
    private var schemaVersion: Int = 0

    /**
     * Exposed to callers as read-only lists, and nothing in this class adds to them.
     */
    val pois: List<POI> = ArrayList()
    val tours: List<Tour> = ArrayList()
    val medias: List<Media> = ArrayList()
    val maps: List<Map> = ArrayList()

    var beacons: List<Beacon> = ArrayList()


    //***************************************************************************************************************
    // * TourChangedListener
    //***************************************************************************************************************
    private val tourChangedListeners = ArrayList<TourChangedListener>()


    //***************************************************************************************************************
    // * Tags
    //***************************************************************************************************************
    val activeTags: MutableList<String> = ArrayList()

    /**
     * Linear scan that returns the first POI with a matching idx, so with duplicate idx values the
     * earlier one wins, or null when none matches.
     */
    fun getPOI(idx: Int): POI? {
        pois
                .filter { it.idx == idx }
                .forEach { return it }
        return null
    }


    ///////////////////////////////////////////////////////////////////////
    // UPDATE TOUR
    ///////////////////////////////////////////////////////////////////////
    fun updateTour() {
        // Calls every registered listener synchronously, in the order they were added.
        for (listener in tourChangedListeners) {
            listener.onTourChangedListener()
        }
    }


    ///////////////////////////////////////////////////////////////////////
    // GET TOUR
    ///////////////////////////////////////////////////////////////////////
    fun getTour(idx: Int): Tour? {
        // Finds the first tour with the given idx. With no active tags, the stored tour object
        // itself is returned and shared with every caller; otherwise a new Tour is built and its
        // POI list is filtered.
        for (tour in tours) {
            if (tour.idx == idx) {
                // Check for tag
                if (this.activeTags.isNotEmpty()) {
                    // Returns a copy of the tour without the POIs that don't match the active tags
                    val retour = Tour().apply {
                        this.idx = tour.idx
                        this.title = tour.title
                        this.summary = tour.summary
                        this.map_idx = tour.map_idx
                        this.pois_idx = tour.pois_idx
                    }

                    val toRemove = mutableListOf<Int>()
                    // Snapshot of the active tags as a HashSet, used for membership checks.
                    val tagSearch = getActiveTagsCode()

                    // In or mode a POI stays if at least one of its tags is active, and a POI that
                    // getPOI cannot find has no tags and is removed. Example with active tags
                    // {a,b}: tags [c,a] stays, [c] is removed.
                    if (SharedPref.read("SHARED_PREF_FILTER_MODE", "off") == "or") {
                        for (poiIDX in tour.pois_idx) {
                            var hasTag = false
                            for (tag in getPOI(poiIDX)?.tags ?: emptyArray()) {
                                if (tagSearch.contains(tag)) {
                                    hasTag = true
                                }
                            }
                            if (hasTag.not()) {
                                toRemove.add(poiIDX)
                            }
                        }
                    } else if (SharedPref.read("SHARED_PREF_FILTER_MODE", "off") == "and") {
                        // chaque tag du POI doit faire partie des tags actifs.  Le cas contraire supprime le poi du parcours
                        for (poiIDX in tour.pois_idx) {
                            // A POI with no tags, or an idx that getPOI cannot find, skips the
                            // loop and stays. Example with active tags {a,b}: tags [a] stays, tags
                            // [a,c] is removed.
                            val poi = getPOI(poiIDX)
                            poi?.tags?.indices?.forEach {
                                if ((tagSearch.contains(poi.tags[it])).not()) {
                                    if (toRemove.contains(poiIDX).not()) {
                                        toRemove.add(poiIDX)
                                    }
                                }
                            }
                        }
                    } else if (SharedPref.read("SHARED_PREF_FILTER_MODE", "off") == "exact_and") {
                        // chaque tag du POI doit être actif et le POI doit porter chaque tag actif.  Le cas contraire supprime le poi du parcours
                        for (poiIDX in tour.pois_idx) {
                            val poi = getPOI(poiIDX)
                            // Unknown or untagged POIs are removed outright. Otherwise the nested
                            // loops require the POI's tags to match the active set: with active
                            // tags {a,b}, [a,b] stays, [a] is removed because b is missing, and
                            // [a,b,c] is removed because c is not active.
                            if (poi?.tags.isNullOrEmpty()) toRemove.add(poiIDX)
                            tagSearch.forEach { searchTag ->
                                poi?.tags?.indices?.forEach {
                                    if ((tagSearch.contains(poi.tags[it]) && poi.tags.contains(searchTag)).not()) {
                                        if (toRemove.contains(poiIDX).not()) {
                                            toRemove.add(poiIDX)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Keeps the tour's order. Any other mode value, including the default off,
                    // leaves toRemove empty, so the copy holds every POI.
                    retour.pois_idx = tour.pois_idx.filter { toRemove.contains(it).not() }
                    return retour
                }
                return tour
            }
        }
        return null
    }

    fun addTourChangedListener(tourChangedListener: TourChangedListener) {
        tourChangedListeners.add(tourChangedListener)
    }

    fun removeTourChangedListener(tourChangedListener: TourChangedListener) {
        tourChangedListeners.remove(tourChangedListener)
    }

    /**
     * Same first-match lookup as getPOI, over medias.
     */
    fun getMedia(idx: Int): Media? {
        for (media in medias) {
            if (media.idx == idx) {
                return media
            }
        }
        return null
    }


    /**
     * Same first-match lookup as getPOI, over maps.
     */
    fun getMap(idx: Int): Map? {
        for (map in maps) {
            if (map.idx == idx) {
                return map
            }
        }
        return null
    }

    //***************************************************************************************************************
    // * Tags
    //***************************************************************************************************************
    fun addActiveTag(tag: String) {
        // Duplicates are ignored, and listeners are notified only when the tag is actually added.
        if (getActiveTagsCode().contains(tag).not()) {
            activeTags.add(tag)
            updateTour()
        }
    }

    fun removeActiveTag(tag: String) {
        // Listeners are notified even when the tag was not active.
        activeTags.remove(tag)
        updateTour()
    }

    fun clearActiveTag() {
        // Unlike adding and removing, clearing does not notify listeners.
        activeTags.clear()
    }

    fun getActiveTagsCode(): HashSet<String> {
        // Returns a fresh copy, so callers can change it without touching activeTags; insertion
        // order is lost.
        return HashSet(activeTags)
    }


    override fun toString(): String {
        // Builds the dump by string concatenation, and beacons and active tags are not included.
        var out = ""
        out += "schema_version : $schemaVersion\n"
        out += "idx : $idx\n"
        out += "name : $name\n"

        out += "======== POI ========\n"
        for (poi in this.pois) {
            out += poi.toString()
        }

        out += "======== TOUR ========\n"
        for (tour in this.tours) {
            out += tour.toString()
        }

        out += "======== MEDIA ========\n"
        for (media in this.medias) {
            out += media.toString()
        }

        out += "======== MAP ========\n"
        for (map in this.maps) {
            out += map.toString()
        }

        return out
    }

    ///////////////////////////////////////////////////////////////////////
    // IS VALID
    ///////////////////////////////////////////////////////////////////////
    fun isValid(): Boolean {
        return schemaVersion == SCHEMA_VERSION_APP_CONTENT
    }

    ///////////////////////////////////////////////////////////////////////
    // COMPANION
    ///////////////////////////////////////////////////////////////////////
    companion object {
        @JvmField var instance: AppContent? = AppContent()
        @JvmStatic
        fun getInstance(): AppContent? {
            // Recreates an empty instance after setInstance(null), so callers going through this
            // accessor get an instance again after a clear.
            if (instance == null) {
                setInstance(AppContent())
            }
            return instance
        }

        @JvmStatic
        fun setInstance(appContent: AppContent?) {
            // Replaces the shared content for every later reader of instance; listeners and active
            // tags registered on the old object do not carry over.
            instance = appContent
        }
    }
}

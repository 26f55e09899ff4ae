/*
 * Holds the app's parsed configuration in one shared instance: view-controller and class-style
 * description lists plus display flags, fonts and tag maps. Lookups walk the description lists in
 * order and match on action or idx. Java serialization is routed back to the shared instance
 * through readResolve, and the companion getter builds a fresh instance whenever the stored one
 * has been cleared to null.
 */
package fr.solrivo.smartguide.data.structure

import java.io.Serializable
import javax.inject.Singleton

@Singleton
class AppStructure private constructor() : Serializable {
    private val TAG = "AppStructure"

    private var schemaVersion: Int = 0

    var viewControllers: List<Int> = ArrayList()

    var title: String? = null
    var action: String? = null
    var backgroundSplash: String? = null

    var viewControllerDescriptions: List<ViewControllerDescription> = ArrayList()
    var classStyleDescriptions: List<ClassStyleDescription> = ArrayList()

    var isIntroductionActivity: Boolean = false
    /**
     * Only this class can replace the map, though callers can still change its contents through
     * the reference.
     */
    var tags: HashMap<String, List<String>>? = null
        private set

    /**
     * The JVM getter is renamed to loadInApp, so the explicit isLoadInApp() below can exist
     * without a JVM signature clash and still gives Java callers that name.
     */
    @get:JvmName("loadInApp") var isLoadInApp = false
    fun isLoadInApp(): Boolean = isLoadInApp
    var insertedInAppPosition: Int? = null
    var isHideSkipButton = false
    var isHidePoiNotDetected = false
    var isFavoritesEnabled = false
    var disableSpeakersSound = false
    var orientation: Int = 0
    var globalDefaultFont: String? = null
    var globalTitleFont: String? = null

    var globalDefaultFontSizeCorrector = 0.0
    var globalTitleFontSizeCorrector = 0.0

    var tagTitles: HashMap<String, String>? = null
    var beaconSdk: Int = 0
    var toursIdx: List<Any>? = null

    /**
     * Scans in list order and returns the first entry whose action matches, so an earlier
     * duplicate hides later ones; returns null when nothing matches.
     */
    fun getClassStyleDescription(action: String): ClassStyleDescription? {
        for (classStyleDescription in classStyleDescriptions) {
            if (classStyleDescription.action == action) {
                return classStyleDescription
            }
        }
        return null
    }

    /**
     * Same first-match rule as above, keyed on idx instead of action; returns null if no entry has
     * that idx.
     */
    fun getViewControllerDescription(idx: Int): ViewControllerDescription? {
        for (viewControllerDescription in viewControllerDescriptions) {
            if (viewControllerDescription.idx == idx) {
                return viewControllerDescription
            }
        }
        return null
    }

    /**
     * Unlike the single lookups, this collects every entry with the action, in list order; with no
     * match it returns an empty list, never null.
     */
    fun searchForViewControllerList(action: String): List<ViewControllerDescription> {
        val viewControllerDescriptionList = ArrayList<ViewControllerDescription>()
        for (viewControllerDescription in viewControllerDescriptions) {
            if (viewControllerDescription.action == action) {
                viewControllerDescriptionList.add(viewControllerDescription)
            }
        }
        return viewControllerDescriptionList
    }

    /**
     * Builds a multi-line dump: header fields first, then each view-controller description and
     * each class style under its own banner.
     */
    override fun toString(): String {
        var ret = "schemaVersion = $schemaVersion\n"

        ret += "title = $title\n"
        ret += "action = $action\n"
        ret += "viewControllers = $viewControllers\n"
        ret += "backgroundSplash = " + this.backgroundSplash + "\n"

        ret += "======== DESCRIPTION =========\n"
        for (viewControllerDescription in viewControllerDescriptions) {
            ret += viewControllerDescription.toString()
        }

        ret += "======== CLASS STYLE DESCRIPTION ========\n"
        for (classStyleDescription in classStyleDescriptions) {
            ret += classStyleDescription.toString()
        }

        return ret
    }

    /**
     * Deserialization returns the current shared instance instead of the new copy, so the stream's
     * field values are discarded.
     */
    private fun readResolve(): Any? {
        return instance
    }

    companion object {
        // Recreates the singleton when it has been cleared
        var instance: AppStructure? = AppStructure()
            @JvmName("readInstance") get() {
                if (field == null) {
                    instance = AppStructure()
                }
                return field
            }
            @JvmStatic set
        @JvmStatic fun getInstance(): AppStructure? = instance
    }
}

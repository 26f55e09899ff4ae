/*
 * Turns a short class name into a fully qualified class name inside the app's packages, or into
 * null when the name is not recognised. A single shared instance comes from getInstance(). Its
 * constructor fills the list of accepted simple names once. getAction() then checks the input
 * against that list and builds the qualified name. The package prefix depends on whether the name
 * contains "Activity" or "Fragment", and on a per-name sub-package. A name that already contains
 * the app's package prefix is returned unchanged without any lookup.
 */
package fr.solrivo.smartguide.utils

import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.activity.SplashActivity
import fr.solrivo.smartguide.ui.activity.TwoStepsPackageActivity
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.ui.activity.minor.BatteryActivity
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity
import fr.solrivo.smartguide.ui.activity.minor.NavbarActivity
import fr.solrivo.smartguide.ui.fragment.GenericListFragment
import fr.solrivo.smartguide.ui.fragment.KeypadPOIFragment
import fr.solrivo.smartguide.ui.fragment.ListPOIFragment
import fr.solrivo.smartguide.ui.fragment.ListPOISearchFragment
import fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment
import fr.solrivo.smartguide.ui.fragment.MapFragment
import fr.solrivo.smartguide.ui.fragment.MapGPSFragment
import fr.solrivo.smartguide.ui.fragment.MapboxFragment
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment
import fr.solrivo.smartguide.ui.fragment.POICarouselFragment
import fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment
import fr.solrivo.smartguide.ui.fragment.POIVideoFragment
import fr.solrivo.smartguide.ui.fragment.POIViewerFragment
import fr.solrivo.smartguide.ui.fragment.POIWebViewFragment
import fr.solrivo.smartguide.ui.fragment.PanoramaFragment
import fr.solrivo.smartguide.ui.fragment.TagFilterFragment
import fr.solrivo.smartguide.ui.fragment.VideoFragment
import fr.solrivo.smartguide.ui.fragment.WebViewFragment
import fr.solrivo.smartguide.ui.fragment.EvvivoFragment
import fr.solrivo.smartguide.ui.fragment.container.FlipFragment
import fr.solrivo.smartguide.ui.fragment.container.TabFragment
import fr.solrivo.smartguide.ui.fragment.selfie.SelfieFragment

/**
 * ActionFinder recherche les classes possibles à partir de leur nom
 *
 * @property classes MutableList<String> la liste des classes reconnues
 * Possibilité de retourner les actions hardcodées
 */

class ActionFinder private constructor() {
    /**
     * Accepted simple names. Only exact equality against these strings counts in getAction(), so
     * renaming one of the imported classes changes the string that is accepted here.
     */
    private val classes = mutableListOf<String>()

    /**
     * Filled once, because the constructor is private and getInstance() builds at most one
     * instance.
     */
    init {
        classes.add(KeypadPOIFragment::class.java.simpleName)
        classes.add(ListPOIFragment::class.java.simpleName)
        classes.add(ListPOISearchFragment::class.java.simpleName)
        classes.add(ListRelatedPOIFragment::class.java.simpleName)
        classes.add(MapBeaconFragment::class.java.simpleName)
        classes.add(MapboxFragment::class.java.simpleName)
        classes.add(MapFragment::class.java.simpleName)
        classes.add(MapGPSFragment::class.java.simpleName)
        classes.add(MediaImageFragment::class.java.simpleName)
        classes.add(POICarouselFragment::class.java.simpleName)
        classes.add(POIFatherSonsFragment::class.java.simpleName)
        classes.add(POIWebViewFragment::class.java.simpleName)
        classes.add(VideoFragment::class.java.simpleName)
        classes.add(WebViewFragment::class.java.simpleName)
        classes.add(EvvivoFragment::class.java.simpleName)
        classes.add(TabFragment::class.java.simpleName)
        classes.add(FlipFragment::class.java.simpleName)
        classes.add(PanoramaFragment::class.java.simpleName)
        classes.add(SelfieFragment::class.java.simpleName)
        classes.add(POIVideoFragment::class.java.simpleName)
        classes.add(GenericListFragment::class.java.simpleName)
        classes.add(TagFilterFragment::class.java.simpleName)
        // These three names have no class of their own in the list; getAction() resolves all of
        // them to POIViewerFragment's qualified name.
        classes.add("POIShortTextFragment")
        classes.add("POILongTextFragment")
        classes.add("POIFullScreenFragment")
        // Activity names must contain "Activity" to reach the activity branch of getAction(); one
        // with neither marker matches here but still gives null.
        classes.add(SplashActivity::class.java.simpleName)
        classes.add(TwoStepsPackageActivity::class.java.simpleName)
        classes.add(IntroductionActivity::class.java.simpleName)
        classes.add(NavbarActivity::class.java.simpleName)
        classes.add(BaseActivity::class.java.simpleName)
        classes.add(MainActivity::class.java.simpleName)
        classes.add(BatteryActivity::class.java.simpleName)
    }


   /**
    * Fonction permettant de récupérer les classes ayant étant trouver grâce au nom
    * @param className String
    *
    * @return String?
    */
    fun getAction(className: String): String? {
        // Already-qualified input skips the list check entirely. For example,
        // "fr.solrivo.smartguide.ui.activity.MainActivity" comes back as is, whether or not it
        // names a real class.
        if (className.contains("fr.solrivo.smartguide")) {
            return className
        }

        // Linear scan with case-sensitive equality, so "mapfragment" or "fragment.MapFragment"
        // find nothing and end at the null return.
        for (poss in classes) {
            if (className == poss) {
                // The branch is picked by a substring of the matched name, and "Activity" is
                // tested first. A name containing both markers would take the activity branch.
                if (className.contains("Activity")) {
                    // Each activity gets its sub-package. For example, "BatteryActivity" gives
                    // "fr.solrivo.smartguide.ui.activity.minor.BatteryActivity", while
                    // "MainActivity" falls to else and gives
                    // "fr.solrivo.smartguide.ui.activity.MainActivity".
                    return when (className) {
                        "SplashActivity" -> "fr.solrivo.smartguide.ui.activity.$poss"
                        "TwoStepsPackageActivity" -> "fr.solrivo.smartguide.ui.activity.$poss"
                        "BaseActivity" -> "fr.solrivo.smartguide.ui.activity.base.$poss"
                        "IntroductionActivity" -> "fr.solrivo.smartguide.ui.activity.minor.$poss"
                        "NavbarActivity" -> "fr.solrivo.smartguide.ui.activity.minor.$poss"
                        "PagerTabActivity" -> MainActivity::class.java.name
                        "ListActivity" -> MainActivity::class.java.name
                        "BatteryActivity" -> "fr.solrivo.smartguide.ui.activity.minor.$poss"
                        else -> "fr.solrivo.smartguide.ui.activity.$poss"
                    }
                } else if (className.contains("Fragment")) {
                    // Names resolve to their sub-package, otherwise to ui.fragment. For example,
                    // "TabFragment" gives
                    // "fr.solrivo.smartguide.ui.fragment.container.TabFragment".
                    return when (className) {
                        "TabFragment" -> "fr.solrivo.smartguide.ui.fragment.container.$poss"
                        "FlipFragment" -> "fr.solrivo.smartguide.ui.fragment.container.$poss"
                        "POIShortTextFragment" -> POIViewerFragment::class.java.name
                        "POILongTextFragment" -> POIViewerFragment::class.java.name
                        "POIFullScreenFragment" -> POIViewerFragment::class.java.name
                        "SelfieFragment" -> "fr.solrivo.smartguide.ui.fragment.selfie.$poss"
                        else -> "fr.solrivo.smartguide.ui.fragment.$poss"
                    }
                }
            }
        }
        // Reached for any name not in the list and for listed names containing neither "Activity"
        // nor "Fragment".
        return null
    }

    companion object {
        /**
         * Created on the first getInstance() call and reused for every later call.
         */
        private var instance: ActionFinder? = null

        @JvmStatic
        fun getInstance(): ActionFinder {
            // Builds the instance only when none exists yet, so the list is filled once per
            // process.
            if (instance == null) {
                instance = ActionFinder()
            }
            // Here this is the companion object, so this.instance is the same property checked
            // just above.
            return this.instance!!
        }
    }
}

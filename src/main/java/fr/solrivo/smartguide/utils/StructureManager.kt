/*
 * Turns the app structure held by AppStructure.instance into what the UI needs: ordered lists of
 * view controller descriptions, fragments built from them, title rows and menu rows.
 * getOrderedViewControllers is the shared starting point. The fragment, title and menu builders
 * each walk its result, and they differ in whether the overflow "more" entry is folded in.
 * Fragments are created by reflection from the class name ActionFinder maps each action to, and
 * each receives the session index and its description as arguments. The remaining factory methods
 * build one-off descriptions, keyed by string resource values, for screens opened on demand.
 */
package fr.solrivo.smartguide.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.ui.fragment.GenericListFragment
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle

/**
 * Keeps no state of its own; every method reads AppStructure.instance when called, so results
 * follow whatever structure is loaded at that moment.
 */
object StructureManager {

    /**
     * Returns descriptions in the order of AppStructure.viewControllers, resolving each idx
     * against viewControllerDescriptions. In pager mode with more than five top-level entries,
     * only the first four are kept and the rest move into one synthetic "more" entry. Example:
     * seven indices give four real entries plus a "more" entry holding the last three indices.
     * Exactly five indices give all five, with no grouping. A null context only leaves the "more"
     * titles null.
     */
    fun getOrderedViewControllers(context: Context?, isInPagerTab: Boolean): List<ViewControllerDescription> {
        val viewControllerList = ArrayList<ViewControllerDescription>()
        // Counts matched descriptions starting at 1, so n > 4 is true from the fifth match onward;
        // two descriptions sharing an idx are both counted and both kept.
        var n = 1
        val vcIdxsPagerTabList = ArrayList<Int>()
        var idxPagerTab = 0
        // Falls back to an empty list when no structure is loaded, so the loop below and its
        // non-null assertion never run in that case.
        val allViewsControllersList = if (AppStructure.instance?.viewControllers != null)
                                AppStructure.instance!!.viewControllers else ArrayList()
        for (rawIdx in allViewsControllersList) {
            // Raw entries are numbers of any numeric type, converted with toInt before being
            // compared with the integer idx.
            val currentViewControllerIdx = rawIdx.toInt()
            for (vc in AppStructure.instance!!.viewControllerDescriptions) {
                if (vc.idx == currentViewControllerIdx) {
                    // Beyond the fourth tab, the remaining view controllers are grouped under a "more" list
                    if (n > 4 && isInPagerTab && allViewsControllersList.size > 5) {
                        vcIdxsPagerTabList.add(currentViewControllerIdx)
                        // Tracks the largest overflow idx; the "more" entry below is built only
                        // when that value is positive.
                        if (currentViewControllerIdx > idxPagerTab) idxPagerTab = currentViewControllerIdx
                    } else {
                        viewControllerList.add(vc)
                    }
                    n++
                }
            }
        }
        if (idxPagerTab > 0) {
            // The synthetic entry is rendered by GenericListFragment, which receives the overflow
            // indices under "viewControllers" in their original order.
            val pagerTabFragmentViewController = ViewControllerDescription()
            pagerTabFragmentViewController.action = GenericListFragment::class.java.simpleName
            pagerTabFragmentViewController.descriptions = HashMap()
            pagerTabFragmentViewController.descriptions["viewControllers"] = vcIdxsPagerTabList
            pagerTabFragmentViewController.descriptions["title"] = context?.getString(R.string.MORE)
            pagerTabFragmentViewController.descriptions["tabTitle"] = context?.getString(R.string.MORE)
            pagerTabFragmentViewController.descriptions["tabIcon"] = "more.png"
            pagerTabFragmentViewController.descriptions["selectedTabIcon"] = "more_selected.png"
            // Session 0 keeps only the isInPagerTab view controllers as tabs, the "more" one too.
            pagerTabFragmentViewController.descriptions["isInPagerTab"] = true
            viewControllerList.add(pagerTabFragmentViewController)
        }
        return viewControllerList
    }

    /**
     * Uses the ungrouped list, so position counts every resolved description; an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun getViewControllerByPosition(position: Int): ViewControllerDescription {
        return getOrderedViewControllers(null, false)[position]
    }

    /**
     * Linear scan that returns the first description with this idx, or null; it throws if no
     * structure is loaded.
     */
    fun getViewControllerByIdx(idx: Int): ViewControllerDescription? {
        for (description in AppStructure.instance!!.viewControllerDescriptions) {
            if (description.idx == idx) {
                return description
            }
        }
        return null
    }

    /**
     * Builds one fragment per entry of the grouped pager list, in order, so the "more" entry
     * becomes a GenericListFragment page.
     */
    fun getFragmentList(context: Context?, appSessionIdx: Int): List<Fragment> {
        var currentFragment: Fragment?
        val currentListFragment = ArrayList<Fragment>()
        for (vc in getOrderedViewControllers(context, true)) {
            try {
                // ActionFinder maps the action to a class name, which is instantiated through its
                // no-argument constructor; a null mapping fails the assertion and lands in the
                // catch like any other error.
                currentFragment = Class.forName(ActionFinder.getInstance().getAction(vc.action)!!).newInstance() as Fragment?
                val args = Bundle()
                args.putInt("extra_app_session_idx", appSessionIdx)
                // The description goes into the Bundle as a Serializable, so the fragment gets its
                // configuration back after being recreated.
                args.putSerializable("extra_view_controller", vc)
                currentFragment!!.arguments = args
                currentListFragment.add(currentFragment)
            } catch (e: Exception) {
                // Any failure stops the whole build. When a context exists, a dialog names the
                // failing action, and only the fragments built before it are returned.
                if (context != null) {
                    SMADialog(context)
                            .setCustomlayout(R.layout.dialog_1_button,
                                    object: SMADialogListener {
                                        override fun onCreate(dialog: Dialog) {
                                            val dialogMessage = dialog.findViewById<TextView>(R.id.dialog_message)
                                            dialogMessage.text = context.getString(R.string.VIEWCONTROLLER_NOT_EXISTS, vc.action)
                                            val dialogButton = dialog.findViewById<Button>(R.id.dialog_button)
                                            dialogButton.setText(R.string.WORDING_OK)
                                            dialogButton.setOnClickListener { dialog.dismiss() }
                                        }
                                    }).show()
                }
                e.printStackTrace()
                return currentListFragment
            }

        }
        return currentListFragment
    }

    /**
     * Unlike getFragmentList, a failing entry is skipped and the loop goes on, but only for the
     * three reflection errors caught below. Any other exception, such as a null action mapping or
     * a failed cast, leaves the method.
     */
    fun getPagerTabFragmentList(context: Context?, appSessionIdx: Int): List<Fragment> {
        var currentFragment: Fragment?
        val currentListFragment = ArrayList<Fragment>()
        for (vc in getOrderedViewControllers(context, true)) {
            try {
                // For session index 0, only entries whose "isInPagerTab" description is true
                // become fragments; any positive session index takes every entry.
                if (appSessionIdx > 0 || vc.getDescription("isInPagerTab") != null && vc.getDescription("isInPagerTab") as Boolean) {
                    currentFragment = Class.forName(ActionFinder.getInstance().getAction(vc.action)!!).newInstance() as Fragment?
                    val args = Bundle()
                    args.putInt("extra_app_session_idx", appSessionIdx)
                    args.putSerializable("extra_view_controller", vc)
                    currentFragment!!.arguments = args
                    currentListFragment.add(currentFragment)
                }
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        }
        return currentListFragment
    }


    /**
     * Same construction as getFragmentList, but over the children that the given description
     * orders; the activity is used both for that ordering and for the error dialog.
     */
    @JvmStatic
    fun getOrderedFragmentChildren(viewController: ViewControllerDescription, activity: Activity?, appSessionIdx: Int): List<Fragment> {
        var currentFragment: Fragment?
        val currentListFragment = ArrayList<Fragment>()
        for (vc in viewController.getOrderedViewControllerChildren(activity)) {
            try {
                currentFragment = Class.forName(ActionFinder.getInstance().getAction(vc.action)!!).newInstance() as Fragment?
                val args = Bundle()
                args.putSerializable("extra_view_controller", vc)
                args.putInt("extra_app_session_idx", appSessionIdx)
                currentFragment!!.arguments = args
                currentListFragment.add(currentFragment)
            } catch (e: Exception) {
                if (activity != null) {
                    SMADialog(activity)
                            .setCustomlayout(R.layout.dialog_1_button,
                                    object: SMADialogListener {
                                        override fun onCreate(dialog: Dialog) {
                                            val dialogMessage = dialog.findViewById<TextView>(R.id.dialog_message)
                                            dialogMessage.text = activity.getString(R.string.VIEWCONTROLLER_NOT_EXISTS, vc.action)
                                            val dialogButton = dialog.findViewById<Button>(R.id.dialog_button)
                                            dialogButton.setText(R.string.WORDING_OK)
                                            dialogButton.setOnClickListener { dialog.dismiss() }
                                        }
                                    }).show()
                }
                e.printStackTrace()
                // Leaving the loop returns the children built so far, as getFragmentList does on
                // failure.
                break
            }

        }
        return currentListFragment
    }

    /**
     * Produces one title row per entry of the ungrouped list. Container actions that list child
     * indices under the default view controllers key take their titles from those children. Any
     * other entry uses its own default title, which may be null.
     */
    fun getDataTitleList(context: Context): List<DataTitle> {
        val dataTitleList = ArrayList<DataTitle>()
        for (vc in getOrderedViewControllers(null, false)) {
            val dataList = ArrayList<String>()
            if (vc.action == "fr.solrivo.smartguide.ui.fragment.ToggleFragment" && vc.getDescription(context.resources
                            .getString(R.string.default_view_controllers)) != null) {
                // Unchecked cast: the value is assumed to be a list of numbers, and a child idx
                // with no description fails the non-null assertion.
                val dataIdxs = vc.getDescription(context.resources.getString(R.string.default_view_controllers)) as List<Number>
                for (i in dataIdxs) {
                    val idx = i.toInt()
                    val viewControllerDescription = AppStructure.instance!!.getViewControllerDescription(idx)!!
                    dataList.add(viewControllerDescription.getDescription(context.resources.getString(R.string.default_title))
                            as String)
                }
                // A toggle container adds nothing when no child title was found, one plain title
                // for a single child, and the whole list for several.
                if (dataList.size != 0) {
                    if (dataList.size > 1) {
                        dataTitleList.add(DataTitle(dataList, vc.idx, 0))
                    } else if (dataList.size == 1) {
                        dataTitleList.add(DataTitle(dataList[0], vc.idx, 0))
                    }
                }
            } else if (vc.action == "fr.solrivo.smartguide.ui.fragment.container.FlipFragment" && vc.getDescription(context.resources
                            .getString(R.string.default_view_controllers)) != null) {
                // A flip container keeps only the first child's title, even when several children
                // are listed.
                val dataIdxs = vc.getDescription(context.resources.getString(R.string.default_view_controllers)) as List<Number>
                for (i in dataIdxs) {
                    val idx = i.toInt()
                    val viewControllerDescription = AppStructure.instance!!.getViewControllerDescription(idx)!!
                    dataList.add(viewControllerDescription.getDescription(context.resources.getString(R.string.default_title))
                            as String)
                }
                dataTitleList.add(DataTitle(dataList[0], vc.idx, 0))
            } else if (vc.action == "fr.solrivo.smartguide.ui.fragment.SwitcherFragment" && vc.getDescription(context.resources
                            .getString(R.string.default_view_controllers)) != null) {
                // A switcher container, like a flip one, keeps only the first child's title.
                val dataIdxs = vc.getDescription(context.resources.getString(R.string.default_view_controllers)) as List<Number>
                for (i in dataIdxs) {
                    val idx = i.toInt()
                    val viewControllerDescription = AppStructure.instance!!.getViewControllerDescription(idx)!!
                    dataList.add(viewControllerDescription.getDescription(context.resources.getString(R.string.default_title))
                            as String)
                }
                dataTitleList.add(DataTitle(dataList[0], vc.idx, 0))
            } else if (vc.action == "fr.solrivo.smartguide.ui.fragment.ToggleSwitcherFragment" && vc.getDescription(context.resources
                            .getString(R.string.default_view_controllers)) != null) {
                // Here the value is a list of groups of child indices, and titles come from one
                // group only.
                val dataIdxsListList = vc.getDescription(context.resources.getString(R.string.default_view_controllers)) as List<List<Number>>
                // Example: with groups [], [7, 9], [3], the loop skips the empty first group and
                // collects the titles of 7 and 9. It then stops because dataList is no longer
                // empty, so group [3] is never read.
                var i = 0
                val n = dataIdxsListList.size
                // Titles come from the first non-empty group
                while (dataList.size == 0 && i < n) {
                    if (dataIdxsListList[i].size > 0) {
                        for (index in dataIdxsListList[i]) {
                            val idx = index.toInt()
                            val viewControllerDescription = AppStructure.instance
                                    ?.getViewControllerDescription(idx)!!
                            dataList.add(viewControllerDescription.getDescription(context.resources.getString(R.string.default_title))
                                    as String)
                        }
                    }
                    i++
                }
                if (dataList.size != 0) {
                    if (dataList.size > 1) {
                        dataTitleList.add(DataTitle(dataList, vc.idx, 0))
                    } else if (dataList.size == 1) {
                        dataTitleList.add(DataTitle(dataList[0], vc.idx, 0))
                    }
                }
            } else {
                dataTitleList.add(DataTitle(vc.getDescription(context.resources.getString(R.string.default_title))
                        as String?, vc.idx, 0))
            }
        }
        return dataTitleList
    }


    /**
     * Builds side-menu rows from the ungrouped list, leaving out any entry that has an
     * "isInPagerTab" description at all, whatever its value. The index set on each row counts only
     * included rows, so it equals the row's position in the returned list.
     */
    fun getMenuDataList(context: Context): List<SMADataView> {
        val listRowMenuList = ArrayList<SMADataView>()
        var index = 0
        for (vc in getOrderedViewControllers(context, false)) {
            if (vc.getDescription("isInPagerTab") == null) {
                val listRowMenu = SMADataView(R.layout.list_row_menu)
                listRowMenu.setImage(vc.getIconFile(context))
                // The title is first tried as the name of a string resource in this package.
                // getIdentifier returns 0 when there is none, and the raw title is then shown
                // unchanged.
                if (context.resources.getIdentifier(vc.getTitle(context), "string", context.packageName) != 0) {
                    listRowMenu.setTitle(context.resources.getString(context.resources.getIdentifier(vc.getTitle(context),
                                    "string", context.packageName)))
                } else {
                    listRowMenu.setTitle(vc.getTitle(context))
                }
                listRowMenu.setId(vc.idx)
                if (vc.getDescription("parent") != null) {
                    // The parent value must be stored as an Int, or the cast throws.
                    listRowMenu.setInt("parent", vc.getDescription("parent") as Int)
                }
                listRowMenu.setInt("index", index)
                listRowMenu.setInt("menuType", vc.menuType)
                listRowMenuList.add(listRowMenu)
                index++
            }
        }
        return listRowMenuList
    }

    /**
     * Holds one slot per top-level index in AppStructure.viewControllers, in that order and with
     * no "more" grouping. Each slot holds the description named by the right-action key, or null
     * when there is none, so positions line up with the top-level list.
     */
    fun getRightActionViewControllers(context: Context): List<ViewControllerDescription?> {
        val viewControllerList = ArrayList<ViewControllerDescription?>()
        for (idx in AppStructure.instance!!.viewControllers) {
            // Throws when a top-level index has no matching description.
            val viewController = AppStructure.instance!!.getViewControllerDescription(idx.toInt())!!
            if (viewController.getDescription(context.resources.getString(R.string.default_right_action_id)) != null) {
                // The looked-up target can itself be null when the referenced idx does not exist.
                viewControllerList.add(AppStructure.instance!!.getViewControllerDescription(viewController.getDescription(context.resources
                        .getString(R.string.default_right_action_id)) as Int)
                )
            } else {
                viewControllerList.add(null)
            }
        }
        return viewControllerList
    }

    /**
     * Walks every description in viewControllerDescriptions rather than the top-level list. Slot
     * positions therefore follow that list and differ from getRightActionViewControllers whenever
     * the two lists differ.
     */
    fun getLeftActionViewControllers(context: Context): List<ViewControllerDescription?> {
        val viewControllerList = ArrayList<ViewControllerDescription?>()
        for (viewController in AppStructure.instance!!.viewControllerDescriptions) {
            if (viewController.getDescription(context.resources.getString(R.string.default_left_action_id))
                    != null) {
                viewControllerList.add(AppStructure.instance!!.getViewControllerDescription(viewController.getDescription(context.resources
                        .getString(R.string.default_left_action_id)) as Int))
            } else {
                viewControllerList.add(null)
            }
        }
        return viewControllerList
    }

    /**
     * Each factory method below builds a description that is not part of the loaded structure. Its
     * keys are string resource values, so the receiving fragment must read them through the same
     * resources.
     */
    @JvmStatic
    fun getWebViewController(context: Context, url: String?, title: String?, shouldLoadInFragment: Boolean): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.WebViewFragment"
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.descriptions[context.resources.getString(R.string.webview_url)] = url
        viewControllerDescription.descriptions[context.resources.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.resources.getString(R.string.webiew_load_in_fragment)] = shouldLoadInFragment
        return viewControllerDescription
    }

    @JvmStatic
    fun getMapViewController(context: Context, engine: String?, title: String?, tourIdx: Int, poiIdx: Int): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        // A null engine selects MapFragment, and "mapbox" in any letter case selects
        // MapboxFragment. Any other engine name sets no action here, leaving whatever default
        // ViewControllerDescription has.
        if (engine != null) {
            if (engine.equals("mapbox", true)) viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.MapboxFragment"
        } else {
            viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.MapFragment"
        }
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.global_tour)] = tourIdx
        // A poiIdx of -1 means no point of interest, and the key is then left out rather than
        // stored.
        if (poiIdx != -1) viewControllerDescription.descriptions[context.getString(R.string.poi_poi_idx)] = poiIdx
        return viewControllerDescription
    }

    /**
     * Targets MediaImageFragment, as getImageViewController does; that method also stores a
     * display type.
     */
    @JvmStatic
    fun getMediaImageViewController(context: Context, title: String?, mediaIdx: Int): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.MediaImageFragment"
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.media_media_idx)] = mediaIdx
        return viewControllerDescription
    }

    @JvmStatic
    fun getImageViewController(context: Context, mediaIdx: Int, displayType: Int, poiTitle: String?): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.MediaImageFragment"
        viewControllerDescription.descriptions[context.getString(R.string.media_media_idx)] = mediaIdx
        viewControllerDescription.descriptions[context.getString(R.string.media_int_display_type)] = displayType
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = poiTitle
        return viewControllerDescription
    }

    @JvmStatic
    fun getPOIViewController(context: Context, title: String?, playerType: Int, tourIdx: Int, poiIdx: Int, initFromMap: Boolean, listPoiIdx: List<Int>?): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        // Player types 0 to 6 each select a POI fragment; any other value leaves the action unset.
        when (playerType) {
            0 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POIShortTextFragment"
            1 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POIFullScreenFragment"
            2 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POILongTextFragment"
            3 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POIWebViewFragment"
            4 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment"
            5 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POICarouselFragment"
            6 -> viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.POIVideoFragment"
        }
        viewControllerDescription.descriptions[context.resources.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.global_tour_idx)] = tourIdx
        viewControllerDescription.descriptions[context.getString(R.string.poi_poi_idx)] = poiIdx
        viewControllerDescription.descriptions["initFromMap"] = initFromMap
        // The next/previous list is stored only when it holds at least one index, so an empty list
        // and null look the same to the fragment.
        if (listPoiIdx != null && listPoiIdx.size > 0) {
            viewControllerDescription.descriptions[context.resources.getString(R.string.poi_next_previous_list)] = listPoiIdx
        }
        return viewControllerDescription
    }

    /**
     * Shortcut with initFromMap false. The context is asserted non-null, so passing null throws
     * NullPointerException here.
     */
    @JvmStatic
    fun getPOIViewController(context: Context?, title: String?, playerType: Int, tourIdx: Int, poiIdx: Int, listPoiIdx: List<Int>?): ViewControllerDescription {
        return getPOIViewController(context!!, title, playerType, tourIdx, poiIdx, false, listPoiIdx)
    }

    /**
     * Same shortcut, without a next/previous list.
     */
    @JvmStatic
    fun getPOIViewController(context: Context?, title: String?, playerType: Int, tourIdx: Int, poiIdx: Int): ViewControllerDescription {
        return getPOIViewController(context!!, title, playerType, tourIdx, poiIdx, false, null)
    }

    @JvmStatic
    fun getVideoViewController(context: Context, title: String?, url: String?): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.VideoFragment"
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.webview_url)] = url
        return viewControllerDescription
    }

    @JvmStatic
    fun getSelfieViewController(context: Context, title: String?): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        // Only the bare class name is stored here, unlike the fully qualified names elsewhere.
        // Like every action, it goes through ActionFinder.getAction when fragments are built
        // above.
        viewControllerDescription.action = "SelfieFragment"
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        return viewControllerDescription
    }

    @JvmStatic
    fun getListRelatedPOIViewController(context: Context, tourIdx: Int, title: String?, pois: List<Int>?, cellType: Int): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment"
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.global_tour_idx)] = tourIdx
        viewControllerDescription.descriptions[context.getString(R.string.list_pois)] = pois
        viewControllerDescription.descriptions[context.getString(R.string.list_cell_type)] = cellType
        return viewControllerDescription
    }

    /**
     * Defaults to the first page and to showing only additional media.
     */
    @JvmStatic
    fun getMediaPagerViewController(context: Context): ViewControllerDescription {
        return getMediaPagerViewController(context,0, true)
    }

    @JvmStatic
    fun getMediaPagerViewController(context: Context, position: Int, displayOnlyAdditionalMedias: Boolean): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.descriptions[context.getString(R.string.media_pager_position)] = position
        viewControllerDescription.descriptions[context.getString(R.string.media_pager_display_only_additional_medias)] = displayOnlyAdditionalMedias
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.MediaPagerFragment"
        return viewControllerDescription
    }

    /**
     * toursIdx is stored unchanged under the tour key, so it may be a list of any element type, or
     * null.
     */
    @JvmStatic
    fun getListPOISearchViewController(context: Context, toursIdx: List<*>?, title: String?, cellType: Int): ViewControllerDescription {
        val viewControllerDescription = ViewControllerDescription()
        viewControllerDescription.descriptions = HashMap()
        viewControllerDescription.action = "fr.solrivo.smartguide.ui.fragment.ListPOISearchFragment"
        viewControllerDescription.descriptions[context.getString(R.string.default_title)] = title
        viewControllerDescription.descriptions[context.getString(R.string.global_tour)] = toursIdx
        viewControllerDescription.descriptions[context.getString(R.string.list_cell_type)] = cellType
        return viewControllerDescription
    }
}

/*
 * Builds a tabbed pager screen for the current app session. Each onStart first reads tab-bar
 * styling from the app structure under "PagerTabActivity" and applies it, then gets the pager
 * fragments, creates the pager and the tab layout, and registers listeners. A page selection
 * updates the current view controller and, through MainActivity, the toolbar title and action
 * button. A tab selection moves the pager and sends a tab-open analytics event. The saved page and
 * the paused flag carry over from onPause to the next onStart, so a restarted screen reopens on
 * the same page.
 */
package fr.solrivo.smartguide.ui.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.google.android.material.tabs.TabLayout

import androidx.viewpager.widget.ViewPager

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ClassStyleDescription
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout
import fr.solrivo.smartguide.ui.components.tab.SMATabMode
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.AnalyticsUtils
import fr.solrivo.smartguide.utils.StructureManager

class PagerTabFragment : BaseFragment() {

    private val TAG = "PagerTabActivity"
    /**
     * Style lookup result for this screen; when it is null, the defaults below stay in place.
     */
    private var classStyleDescription: ClassStyleDescription? = null
    private var tab: SMATabLayout? = null
    private var pager: SMAViewPager? = null

    /**
     * Set in onCreateView; initContentViews dereferences it with !!, so onCreateView must have run
     * first.
     */
    private var currentView: View? = null

    /**
     * Tab-bar defaults, each overwritten by initDesign when the style description has a value for
     * its key. Because the fields persist, values from an earlier start are kept. TAB_BACKGROUND
     * holds either a "#" color or a drawable asset name.
     */
    private var TAB_BACKGROUND = "#FFFFFF"
    private var FONT_TAB_TITLE = ""
    private var COLOR_TAB_TITLE_UNSELECTED = "#000000"
    private var COLOR_TAB_TITLE_SELECTED = "#FFFFFF"
    private var SIZE_TAB_TITLE = 11
    private var COLOR_TAB_SELECTOR = "#000000"
    private var TAB_SELECTOR_HEIGHT: Int = 0
    /**
     * Saved in onPause and used on the next start to index fragmentList, so it must be smaller
     * than that list's size.
     */
    private var currentPagerPosition: Int = 0
    private var currentPageTitle: String? = null
    private var currentViewController: ViewControllerDescription? = null
    /**
     * Set on pause unless the current action is "FlipFragment"; the next onPageSelected reads it
     * and then clears it.
     */
    private var hasPaused = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_pager_tab, container, false)
        return currentView
    }

    override fun onStart() {
        super.onStart()
        // Styling runs before the tab layout is created, and both steps repeat on every start.
        initDesign("PagerTabActivity")
        initContentViews()
    }

    override fun onPause() {
        super.onPause()
        // Remembers the visible page so the next onStart reopens it.
        currentPagerPosition = pager?.currentItem as Int
        if (currentViewController?.action != "FlipFragment") {
            hasPaused = true
        }
    }

    override fun initContentViews() {
        tab = currentView!!.findViewById(R.id.tab)
        pager = currentView!!.findViewById(R.id.pager)

        //init pager
        val fragmentList = StructureManager.getPagerTabFragmentList(context, appSessionIdx)
        // With an empty list, no pager is created and no listeners are added.
        if(fragmentList.size > 0) {
            val args = fragmentList[currentPagerPosition].arguments
            // The view controller of the restored page, read from its fragment's arguments under
            // "extra_view_controller".
            currentViewController = args?.getSerializable("extra_view_controller") as ViewControllerDescription
            pager?.fragmentManager(childFragmentManager)?.setFragments(fragmentList)?.create()
            // Page 0 sets its action button here. A later page is selected through a post, which
            // runs after this method has added the page listener below, so that listener sees the
            // change.
            if (currentPagerPosition == 0) {
                initActionButton()
            }else {
                pager?.postDelayed({ pager?.setCurrentItem(currentPagerPosition, false) }, 1)
            }
            // The listeners of an earlier start go first, so each selection is handled once.
            pager?.clearOnPageChangeListeners()
            tab?.clearOnTabSelectedListeners()
            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    val args = fragmentList[position].arguments
                    currentViewController = args?.getSerializable("extra_view_controller") as ViewControllerDescription

                    // Example: resuming on page 2 with hasPaused true, the restored selection
                    // leaves the toolbar and the action button unchanged. Any later selection
                    // refreshes them, because hasPaused is reset just below.
                    if (currentPagerPosition == 0 || !hasPaused) {
                        setToolbarTitle()
                        initActionButton()
                    }
                    hasPaused = false

                    // hide keyboard
                    try {
                        // Any failure here, such as the fragment having no activity, is only
                        // printed.
                        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentView?.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                override fun onPageScrollStateChanged(state: Int) {}
            })

            pager?.swipeable(false)

            // Titles and icons come from two calls that apply the same filter, so index i of each
            // refers to the same view controller. Title colors are a state list of selected and
            // unselected values.
            tab?.titles(getTabTitles())?.icons(getIconList())?.viewPager(pager)
                    ?.stateListColorTitle(assetManager.stateListColor.selected(COLOR_TAB_TITLE_SELECTED).inverse(COLOR_TAB_TITLE_UNSELECTED))
                    ?.textSize(SIZE_TAB_TITLE)?.create(SMATabMode.VERTICAL)

            // The saved tab is selected before the listener is added, so restoring it does not run
            // that listener.
            tab?.selectTab(currentPagerPosition)
            tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tabLayoutTab: TabLayout.Tab) {
                    // The tab position indexes both the title list and fragmentList, which relies
                    // on the two lists having the same length.
                    currentPageTitle = getTabTitles()[tabLayoutTab.position]
                    pager?.setCurrentItem(tabLayoutTab.position, false)
                    setToolbarTitle()
                    val tabTitle = (fragmentList[tabLayoutTab.position].arguments?.getSerializable("extra_view_controller") as ViewControllerDescription).getTabTitle(activity)
                    AnalyticsUtils.get().sendTabOpen(tabTitle, tabLayoutTab.position)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            setToolbarTitle()
            // Every start reports the first tab's title at position 0, whichever page was
            // restored.
            val tabTitle = (fragmentList[0].arguments?.getSerializable("extra_view_controller") as ViewControllerDescription).getTabTitle(activity)
            AnalyticsUtils.get().sendTabOpen(tabTitle, 0)
        }
    }

    override fun initDesign(classPath: String) {
        classStyleDescription = AppStructure.instance?.getClassStyleDescription(classPath)
        classStyleDescription?.let {
            // Each key is a string resource looked up in the style description; the sizes and the
            // height are cast to Int and the rest to String.
            if (it.getDescription(resourceString(R.string.tab_bkg_tab_bar)) != null) {
                TAB_BACKGROUND = it.getDescription(resourceString(R.string.tab_bkg_tab_bar)) as String
            }
            if (it.getDescription(resourceString(R.string.tab_font_tab_title)) != null) {
                FONT_TAB_TITLE = it.getDescription(resourceString(R.string.tab_font_tab_title)) as String
            }
            if (it.getDescription(resourceString(R.string.tab_color_tab_title_unselected)) != null) {
                COLOR_TAB_TITLE_UNSELECTED = it.getDescription(resourceString(R.string.tab_color_tab_title_unselected)) as String
            }
            if (it.getDescription(resourceString(R.string.tab_color_tab_title_selected)) != null) {
                COLOR_TAB_TITLE_SELECTED = it.getDescription(resourceString(R.string.tab_color_tab_title_selected)) as String
            }
            if (it.getDescription(resourceString(R.string.tab_size_tab_title)) != null) {
                SIZE_TAB_TITLE = it.getDescription(resourceString(R.string.tab_size_tab_title)) as Int
            }
            if (it.getDescription(resourceString(R.string.tab_bottom_color_selector)) != null) {
                COLOR_TAB_SELECTOR = it.getDescription(resourceString(R.string.tab_bottom_color_selector)) as String
            }
            if (it.getDescription(resourceString(R.string.tab_bottom_height_selector)) != null) {
                TAB_SELECTOR_HEIGHT = it.getDescription(resourceString(R.string.tab_bottom_height_selector)) as Int
            }
        }

        tab = currentView?.findViewById(R.id.tab)
        // A value such as "#FFFFFF" is parsed as a color; any other value is loaded as a drawable
        // asset.
        if (TAB_BACKGROUND.startsWith("#")) {
            tab?.setBackgroundColor(Color.parseColor(TAB_BACKGROUND))
        } else{
            tab?.setBackground(assetManager.getDrawable(TAB_BACKGROUND))
        }
        tab?.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE))
        tab?.setSelectedTabIndicatorHeight(TAB_SELECTOR_HEIGHT)
        tab?.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTOR))
    }

    /**
     * Rebuilt on every call, including on each tab selection, from the ordered view controllers.
     */
    private fun getTabTitles(): List<String> {
        val tabTitles = ArrayList<String>()
        for (vc in StructureManager.getOrderedViewControllers(context, true)) {
            // In session 0, only view controllers flagged isInPagerTab become tabs, and their tab
            // title is a string resource name. A title naming no string (the "More" tab's, already
            // translated) is used verbatim, as in other sessions.
            if (appSessionIdx == Constants.Identifiers.HOME_APP_SESSION_IDX) {
                if (vc.getDescription("isInPagerTab") != null && (vc.getDescription("isInPagerTab") as Boolean)) {
                    // getIdentifier returns 0 when no string resource has that name.
                    val titleId = activity!!.resources.getIdentifier(vc.getTabTitle(activity), "string", context?.packageName)
                    tabTitles.add(if (titleId != 0) activity!!.resources.getString(titleId) else vc.getTabTitle(activity))
                }
            } else {
                tabTitles.add(vc.getTabTitle(activity))
            }
        }
        return tabTitles
    }

    /**
     * Builds one selectable icon for each tab, keeping the order of getTabTitles.
     */
    private fun getIconList(): List<Drawable> {
        val iconList = ArrayList<Drawable>()
        for (vc in StructureManager.getOrderedViewControllers(context, true)) {
            // The same view controllers as getTabTitles, so icons and tabs line up.
            if (appSessionIdx == Constants.Identifiers.HOME_APP_SESSION_IDX && vc.getDescription("isInPagerTab") as Boolean? != true) continue
            val drawable = StateListDrawable()
            // The selected-icon file is opened only to test that it exists and is closed at once.
            // If it is missing, the plain icon is also used for the selected state.
            if(assetManager.getInputStream(vc.getSelectedIconFile(activity))?.also { it.close() } != null) {
                drawable.addState(intArrayOf(android.R.attr.state_selected), assetManager.getDrawable(vc.getSelectedIconFile(activity)))
            } else {
                drawable.addState(intArrayOf(android.R.attr.state_selected), assetManager.getDrawable(vc.getIconFile(activity)))
            }
            // An empty state set matches any state, and StateListDrawable uses the first match, so
            // this entry must come after the selected one.
            drawable.addState(intArrayOf(), assetManager.getDrawable(vc.getIconFile(activity)))
            iconList.add(drawable)
        }
        return iconList
    }

    /**
     * Passes MainActivity the right action view controller, or null when there is none. Nothing
     * happens for "FlipFragment".
     */
    private fun initActionButton() {
        if (currentViewController?.action != "FlipFragment") {
            if (currentViewController?.getRightActionViewController(activity?.applicationContext) != null) {
                (activity as MainActivity).initActionButton(currentViewController?.getRightActionViewController(activity?.applicationContext))
            }else {
                (activity as MainActivity).initActionButton(null)
            }
        }
    }

    /**
     * Skipped for "FlipFragment", like initActionButton.
     */
    private fun setToolbarTitle() {
        if (currentViewController?.action != "FlipFragment") {
            // Given as the view controller, so a title naming a string resource is shown translated.
            (activity as MainActivity).setToolbarTitle(currentViewController, null)
        }
    }
}

/*
 * Builds the navigation drawer's menu and background from the app's structure data. init stores
 * the activity, asset manager and session, then initContentViews fills the menu and initDesign
 * styles it. init must run first, since most methods dereference activity with !!. setMenu walks
 * the menu data as a tree, adding each entry whose parent matches and then recursing into it, and
 * gives each item the id data.id - 1, the position StructureManager.getViewControllerByPosition
 * takes. A tap first reaches the item's own click listener, which handles web and POI entries, and
 * otherwise falls to the navigation listener, which replaces the fragment.
 */
package fr.solrivo.smartguide.ui.components.burger

import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ClassStyleDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMAAssetManager
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation

class SMABurgerManager {
    internal var activity: MainActivity? = null
    internal var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private var assetManager: SMAAssetManager? = null
    private var sessionIdx: Int = 0
    private var classStyleDescription: ClassStyleDescription? = null
    private var appSession: AppSession? = null

    fun init(activity: MainActivity, sessionIdx: Int, assetManager: SMAAssetManager) {
        this.activity = activity
        this.assetManager = assetManager
        this.sessionIdx = sessionIdx
        this.appSession = MainApp.getSession(sessionIdx)
        initContentViews()
        initDesign()
    }

    private fun initContentViews() {
        drawerLayout = activity?.findViewById(R.id.burger_drawer)
        navigationView = activity?.findViewById(R.id.burger_menu_layout)
        // Clearing first lets a second init rebuild the menu without duplicating items.
        navigationView?.menu?.clear()

        val menu = navigationView?.menu
        val mainContainer = navigationView?.getHeaderView(0)
        val imgBurger = this.assetManager?.getDrawable("image_burger.png")

        // Without an image_burger.png drawable the whole header is hidden rather than left empty.
        if (imgBurger == null) {
            mainContainer?.visibility = View.GONE
        } else {
            val imgHeader = mainContainer?.findViewById<ImageView>(R.id.burger_header_img)
            imgHeader?.setImageDrawable(imgBurger)
        }

        // -1 is the parent value of top-level entries; the !! throws if the layout lacks the
        // drawer or menu view.
        setMenu(menu!!, drawerLayout!!, -1)
    }

    private fun setMenu(menu: Menu, drawer: DrawerLayout, parent: Int) {
        // The full list is fetched and scanned at every level. Example: entries 1 and 3 with
        // parent -1 and entry 2 with parent 1 give the order 1, 2, 3. Parent ids must form a tree,
        // since a cycle would recurse without end.
        for (data in getDataViews()) {
            if (data.getInt("parent") == parent) {
                // Group and item id are both data.id - 1, so entry 1 becomes item 0, the position
                // later looked up in StructureManager.
                val item = menu.add(data.id - 1, data.id - 1, Menu.NONE, "")
                // getIdentifier returns 0 when no layout named menu_item_<id> exists. The item
                // then has no action view, and the safe calls below set neither title nor icon.
                if (activity!!.resources.getIdentifier("menu_item_" + data.id, "layout", activity?.packageName) != 0) {
                    item?.setActionView(activity!!.resources.getIdentifier("menu_item_" + data.id, "layout", activity?.packageName))
                }
                item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                val container = item?.actionView?.findViewById<TextView>(R.id.menu_item)
                container?.text = data.title

                if (data.image != null) {
                    item?.actionView?.findViewById<ImageView>(R.id.menu_icon)?.setImageDrawable(assetManager?.getDrawable(Utils.getImageNameToLoad(data.image, 0, assetManager!!)))
                } else {
                    val icon = item?.actionView?.findViewById<ImageView>(R.id.menu_icon)
                    icon?.visibility = View.GONE
                }

                // This sets the single listener of the whole NavigationView, so each pass replaces
                // the previous one with the same code. It returns false so the tapped item is not
                // marked selected.
                navigationView?.setNavigationItemSelectedListener { menuItem ->
                    if (!menuItem.isChecked) {
                        menuItem.actionView?.findViewById<RelativeLayout>(R.id.menu_item_container)?.let {
                            it.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
                        }
                        // Creating handler instance
                        Handler().postDelayed({
                            menuItem.actionView?.findViewById<RelativeLayout>(R.id.menu_item_container)?.let {
                                it.setBackgroundColor(Color.TRANSPARENT)
                            }
                        }, 300)
                        activity?.replaceFragment(StructureManager.getViewControllerByPosition(menuItem.itemId))
                        drawer.closeDrawer(Gravity.START)
                    }
                    false
                }

                // Entries without an action are disabled, though the recursion below still adds
                // their children.
                if (StructureManager.getViewControllerByPosition(item?.itemId!!).action == null) {
                    item.isCheckable = false
                    item.isEnabled = false
                }

                // WebView entries with a url, and POI entries with poiIdx and tour, are opened here
                // and the click is consumed (true); other entries return false, so the drawer's
                // navigation listener opens them.
                item.setOnMenuItemClickListener {
                    val url = StructureManager.getViewControllerByPosition(it.itemId).getDescription("url")
                    if (StructureManager.getViewControllerByPosition(it.itemId).action == "WebViewFragment" && url != null) {
                        activity?.replaceFragment(StructureManager.getViewControllerByPosition(it.itemId))
                        drawer.closeDrawer(Gravity.START)
                        true
                    } else if (StructureManager.getViewControllerByPosition(it.itemId).action == "POIShortTextFragment" && StructureManager.getViewControllerByPosition(it.itemId).getDescription("poiIdx") != null && StructureManager.getViewControllerByPosition(it.itemId).getDescription("tour") != null) {
                        val viewController = StructureManager.getViewControllerByPosition(it.itemId)
                        // title, tour and poiIdx are cast to String and Int; a description holding
                        // another type throws ClassCastException.
                        activity?.replaceFragment(StructureManager.getPOIViewController(this@SMABurgerManager.activity!!, viewController.getDescription("title") as String, 0, viewController.getDescription("tour") as Int, viewController.getDescription("poiIdx") as Int), null, FragmentAnimation.FADE)
                        drawer.closeDrawer(Gravity.START)
                        true
                    } else false
                }
                // Recursing right after adding the item places children directly after their
                // parent in the flat menu.
                setMenu(menu, drawer, data.id)
            }
        }
    }

    private fun getDataViews(): List<SMADataView> {
        return StructureManager.getMenuDataList(activity!!)
    }

    private fun initDesign() {
        // If there is no "BurgerActivity" style, or it has no list background, the default
        // background is kept.
        classStyleDescription = AppStructure.getInstance()?.getClassStyleDescription("BurgerActivity")
        if (classStyleDescription != null) {
            // The key is the text of the list_background string resource, not a fixed literal.
            val description = classStyleDescription!!.getDescription(activity?.getString(R.string.list_background)) as String? ?: return

            // A value starting with "#" is read as a color, and anything else as the name of an
            // image asset.
            if (description.startsWith("#")) {
                navigationView?.background = assetManager?.getColorDrawable(description)
            } else {
                navigationView?.background = assetManager?.getDrawable(description)
            }
        }
    }

}

/*
 * Handles a drawer item selection with the same steps as the listener SMABurgerManager sets
 * inline. An unchecked item's container flashes white for 300 ms, the fragment is replaced by the
 * view controller at the item's id, and the drawer closes.
 */
package fr.solrivo.smartguide.ui.components.burger

import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.android.material.navigation.NavigationView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.utils.StructureManager

internal class BurgerNavigationListener(private val manager: SMABurgerManager) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        if (!menuItem.isChecked) {
            menuItem.actionView?.findViewById<RelativeLayout>(R.id.menu_item_container)?.let {
                it.setBackgroundColor(ContextCompat.getColor(manager.activity!!, R.color.white))
            }
            // Creating handler instance
            Handler().postDelayed({
                menuItem.actionView?.findViewById<RelativeLayout>(R.id.menu_item_container)?.let {
                    it.setBackgroundColor(Color.TRANSPARENT)
                }
            }, 300)
            manager.activity?.replaceFragment(StructureManager.getViewControllerByPosition(menuItem.itemId))
            manager.drawerLayout?.closeDrawer(Gravity.START)
        }
        // Returning false keeps the item from being shown as selected, so it stays unchecked and
        // the next tap passes the check again.
        return false
    }
}

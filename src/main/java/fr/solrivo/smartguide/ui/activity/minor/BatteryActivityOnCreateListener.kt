package fr.solrivo.smartguide.ui.activity.minor

import android.view.View

import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager

internal class BatteryActivityOnCreateListener(private val activity: BatteryActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val packageManager = SMAPackageListManager(activity, activity.appSession, activity.assetManager, null, null, null)
        // The package list must be loaded before everything is deleted. The download dialog then
        // offers all packages, starting at index 0.
        packageManager.initPackageList()
        packageManager.deleteAllPackages()
        packageManager.startDialogDownloadAllPackage(0)
    }
}

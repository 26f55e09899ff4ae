package fr.solrivo.smartguide.ui.activity.minor

import android.view.View

import fr.solrivo.smartguide.utils.packages.manager.PackageStatus
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener

import java.io.File

internal class DownloadAllClickListener(private val activity: BatteryActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        lateinit var packageManager: SMAPackageListManager
        // The package list must be loaded before everything is deleted: it arrives on a network
        // thread, and only then the download dialog offers all packages, starting at index 0.
        packageManager = SMAPackageListManager(activity, activity.appSession, activity.assetManager, object : SMAPackageListener {
            override fun onSuccess() = activity.runOnUiThread {
                packageManager.deleteAllPackages()
                packageManager.startDialogDownloadAllPackage(0)
            }
            override fun onReload() {}
            override fun onUpdateCancel(packageGuid: String?) {}
            override fun onProgress(progressOn100: Int, packageFile: File?, status: PackageStatus?) {}
            override fun onError(errorCode: Int) {}
        }, null, null)
        packageManager.initPackageList()
    }
}

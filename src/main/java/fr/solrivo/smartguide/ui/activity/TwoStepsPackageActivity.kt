/*
 * Lists the packages served by the package list and opens, updates or downloads the one tapped.
 * onCreate starts the first load with the refresh spinner on; the manager answers through
 * onSuccess or onError, which move to the UI thread and stop the spinner. The chosen language is
 * kept in a field, so later refreshes fill the list without asking again. A tap goes through four
 * checks in order: installed in this version, older version installed, unbought paid package, then
 * download confirmation. onFinishTask opens the package once its download is done.
 */
package fr.solrivo.smartguide.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.ui.components.list.ListClickListener
import fr.solrivo.smartguide.ui.components.list.PackageListAdapter
import fr.solrivo.smartguide.utils.DialogDownload
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.packages.manager.PackageStatus
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager

import java.io.File

/**
 * Package chooser of the "two steps" apps (structure action "TwoStepsPackageActivity"): the
 * package list is read from AppDescription.two_steps_url; when the packages come in several
 * languages, the language is asked first. Tapping a package opens it, or downloads (or updates) it
 * first, then opens it on session 1 with startNewApp.
 */
class TwoStepsPackageActivity : BaseActivity(), SMAPackageListener, ListClickListener,
        SMAPackageListManager.LanguageSelectionListener, DialogDownload.DialogDownloadListener {

    private var packageListManager: SMAPackageListManager? = null
    private var packageListView: RecyclerView? = null
    private var swipeRefreshPackage: SwipeRefreshLayout? = null
    /**
     * Null until the user picks a language; while it stays null, each successful load that finds
     * several languages shows the dialog again.
     */
    private var language: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_steps_package)

        findViewById<ImageView>(R.id.two_steps_background)
                .setImageDrawable(assetManager.getDrawable(AppStructure.instance?.backgroundSplash))

        packageListView = findViewById(R.id.package_list)
        packageListView?.layoutManager = LinearLayoutManager(this)
        swipeRefreshPackage = findViewById(R.id.swipe_refresh_package)
        // Pull-to-refresh reloads the list; the spinner stops when onSuccess or onError arrives.
        swipeRefreshPackage?.setOnRefreshListener { packageListManager?.initPackageList() }

        packageListManager = SMAPackageListManager(this, appSession, assetManager, this, this, this)
        // The spinner is shown before the first load, so the empty list reads as loading.
        swipeRefreshPackage?.isRefreshing = true
        packageListManager?.initPackageList()
    }

    /**
     * PACKAGE LIST (the callbacks may come from the network thread)
     */

    override fun onSuccess() {
        runOnUiThread {
            swipeRefreshPackage?.isRefreshing = false
            val packageDescriptionList = packageListManager?.getPackageDescriptionList()
            // Distinct language values, null included; for example packages in fr, en, fr give
            // [fr, en], so the language dialog is shown.
            val languages = packageDescriptionList?.packages?.map { it.language }?.distinct() ?: emptyList()
            if (language == null && languages.size > 1) {
                packageListManager?.startDialogLanguage(packageDescriptionList)
            } else {
                // With no packages, firstOrNull gives null and fillPackageList sets an empty
                // adapter.
                fillPackageList(language ?: languages.firstOrNull())
            }
        }
    }

    /**
     * Remembering the choice lets later onSuccess calls skip the dialog.
     */
    override fun onLanguageSelected(lang: String?) {
        language = lang
        fillPackageList(lang)
    }

    private fun fillPackageList(lang: String?) {
        // A null language or a null result from the manager both give an empty list.
        val packages = lang?.let { packageListManager?.getPackageDescriptionList(it) } ?: emptyList()
        // Sorted by comparing the whole extras strings, so packages whose extras start with the
        // same tag token end up next to each other; null extras come first.
        packageListView?.adapter = PackageListAdapter(packages.sortedWith(compareBy { it.extras }), this)
    }

    override fun onError(errorId: Int) {
        runOnUiThread {
            swipeRefreshPackage?.isRefreshing = false
            // 1: no connection, 2: the list could not be loaded.
            val message = if (errorId == Constants.Errors.CONNEXION_ERROR_ID) R.string.ERROR_NO_INTERNET else R.string.ERROR_COULD_NOT_LOAD_CONTENT
            // LENGTH_INDEFINITE keeps the message until the user reloads or it is dismissed.
            Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ANDROID_RELOAD) { onReload() }
                    .show()
        }
    }

    /**
     * Also the action of the error snackbar; it shows the spinner again before reloading.
     */
    override fun onReload() {
        runOnUiThread {
            swipeRefreshPackage?.isRefreshing = true
            packageListManager?.initPackageList()
        }
    }

    override fun onProgress(progressOn100: Int, packageFile: File?, status: PackageStatus?) {}

    override fun onUpdateCancel(packageGuid: String?) {}

    /**
     * PACKAGE CHOICE
     */

    override fun onClickWelcomeListItem(v: View) {}

    override fun onClickPackageListItem(v: View, currentPackage: PackageDescription) {
        val packageManager = SMAPackageManager.getInstance(applicationContext)
        // Installed in this version: opened at once.
        if (packageManager.packageList().contains(currentPackage.package_unique_id)) {
            startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, currentPackage.package_unique_id)
            return
        }

        // An older version is installed: an update is offered when online, otherwise it opens.
        for (packageDescription in packageManager.getSimpleLocalPackageDescriptionList()) {
            // The match is on guid, so any installed version of the same package counts; the first
            // local entry found decides what happens.
            if (packageDescription.guid == currentPackage.guid && packageDescription.isPackageInLocal) {
                if (Utils.isOnline(this)) {
                    // Bytes become whole mebibytes, rounded down: 5 000 000 bytes gives 4.
                    val size = currentPackage.package_filesize.toInt() / 1048576
                    val messageContent = String.format(getString(R.string.IN_APP_UPDATE_CONTENT), currentPackage.package_title, size)
                    packageListManager?.startDialogConfirmation(messageContent, currentPackage.package_url,
                            currentPackage.package_unique_id, currentPackage.guid, true)
                } else {
                    // Offline, the installed older version is opened under its own unique id, not
                    // the listed one.
                    startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, packageDescription.package_unique_id)
                }
                return
            }
        }

        // A paid package not bought is not downloaded here (same test as the home screen, which
        // sends it to the purchase screen).
        val isProductBought = currentPackage.extras?.split(" ")?.firstOrNull {
            it.contains("isProductBought=")
        }?.removePrefix("isProductBought=")
        // Blocked only when in_app_id parses as an integer and the token holds something other
        // than true, ignoring case. For example, "42" with isProductBought=false stops here. A
        // missing token gives null, and the download goes ahead.
        if (currentPackage.in_app_id?.toIntOrNull() != null && isProductBought != null && !isProductBought.toBoolean()) {
            Snackbar.make(findViewById(R.id.coordinator_layout), R.string.PRODUCT_NOT_BOUGHT, Snackbar.LENGTH_LONG).show()
            return
        }

        // Same rounding as the update message: 3 145 728 bytes shows as 3.
        val size = currentPackage.package_filesize.toInt() / 1048576
        val messageContent = String.format(getString(R.string.IN_APP_DOWNLOAD_CONTENT), currentPackage.package_title, size)
        packageListManager?.startDialogConfirmation(messageContent, currentPackage.package_url,
                currentPackage.package_unique_id, currentPackage.guid, true)
    }

    /**
     * End of a download: packages no longer listed are deleted, then the new one is opened.
     */
    override fun onFinishTask(packageName: String?) {
        // Runs after every finished download, before the name is checked.
        packageListManager?.deleteRightPackages()
        // The package opens only if it now appears among the installed ones; a null name leaves
        // the chooser on screen.
        if (packageName != null && SMAPackageManager.getInstance(applicationContext).packageList().contains(packageName)) {
            startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, packageName)
        }
    }
}

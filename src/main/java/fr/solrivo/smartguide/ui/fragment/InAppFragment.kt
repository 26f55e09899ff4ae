/*
 * Shows one content package in a bottom sheet, either free to download or sold through Google Play
 * Billing, and drives its buy, restore and download buttons from the billing results. onCreateView
 * inflates the layout and must call initDesign before initContentViews: initDesign looks up the
 * buttons and applies the configured colors, and initContentViews attaches the click handlers to
 * those same button fields. The fragment receives billing callbacks only between onStart and
 * onStop, which is when it is registered with the activity's billing manager. The shared
 * isDownloadButtonVisible flag decides which buttons the loader hides and shows again. A confirmed
 * download goes to SMAPackageListManager, and its completion callback opens the downloaded package
 * through MainActivity.
 */
package fr.solrivo.smartguide.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.utils.DialogDownload
import fr.solrivo.smartguide.utils.billing.BillingInterface
import fr.solrivo.smartguide.utils.packages.manager.PackageStatus
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener

import java.io.File

class InAppFragment : BottomSheetDialogFragment(), BillingInterface, DialogDownload.DialogDownloadListener, SMAPackageListener {

    /**
     * The session and its asset manager are read once, when the fragment is constructed, not when
     * its view is created.
     */
    private val appSession: AppSession = MainApp.getSession(0)
    private val assetManager = appSession.assetManager
    private var downloadButton: LinearLayout? = null
    private var restoreButton: LinearLayout? = null
    private var buyButton: LinearLayout? = null
    private var buyText: TextView? = null
    private var progressOverlay: LinearLayout? = null
    private var viewController: ViewControllerDescription? = null
    private var currentPackage: PackageDescription? = null
    /**
     * True means the fragment is in download mode, where only the download button shows. False
     * means buy mode, where buy and restore show. displayLoader and hideLoader toggle only the
     * group this flag selects.
     */
    private var isDownloadButtonVisible = false
    private var packageListManager: SMAPackageListManager? = null
    private var currentView: View? = null

    /**
     * These are the default style values, which initDesign overwrites from the style description.
     * Each color is passed to Color.parseColor, so any configured value must be a color string
     * that parseColor accepts, or it throws IllegalArgumentException.
     */
    private var COLOR_BUY_TEXT = "#FFFFFF"
    private var COLOR_RESTORE_TEXT = "#FFFFFF"
    private var COLOR_DOWNLOAD_TEXT = "#FFFFFF"
    private var FONT_BUTTONS = ""
    private var BACKGROUND_BUY_BUTTON = "#000000"
    private var BACKGROUND_DOWNLOAD_BUTTON = "#000000"
    private var BACKGROUND_RESTORE_BUTTON = "#EEEEEE"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_in_app, container, false)
        // The simple class name is the first style key tried, and initDesign falls back to the
        // fully qualified name if it finds nothing.
        initDesign(javaClass.simpleName)
        initContentViews()
        return currentView
    }

    /**
     * The cast assumes the host activity is MainActivity and throws ClassCastException otherwise.
     * If billingManager is null, no billing callback reaches this fragment.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).billingManager?.addBillingListener(this)
    }

    /**
     * Unregistering here means a purchase result that arrives after the sheet stops is not
     * delivered to it.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).billingManager?.removeBillingListener(this)

    }

    /**
     * Builds the content from the "extra_view_controller" argument. If the package entry is
     * missing or is not a PackageDescription, nothing is bound, and the buttons keep the
     * visibility set in the layout.
     */
    fun initContentViews() {
        if (arguments != null) {
            viewController = arguments!!.getSerializable("extra_view_controller") as ViewControllerDescription
        }
        if (viewController != null && viewController?.getDescription(getString(R.string.in_app_package)) != null) {
            if (viewController?.getDescription(getString(R.string.in_app_package)) is PackageDescription) {
                currentPackage = viewController!!.getDescription(getString(R.string.in_app_package)) as PackageDescription

                // Title
                currentView?.findViewById<TextView>(R.id.in_app_title)?.text = currentPackage?.package_title

                // Image
                if (currentPackage?.summary_image_url != null && currentPackage!!.summary_image_url.startsWith("http")) {
                    // The image is loaded only when the URL starts with "http", which covers https
                    // too, and Glide ties the request to the fragment view.
                    Glide.with(currentView!!).load(currentPackage?.summary_image_url).into(currentView!!.findViewById<ImageView>(R.id.in_app_image))
                }

                // Manages download dialog
                packageListManager = SMAPackageListManager(activity!!, appSession, assetManager, this, null, this)

                // Button buy
                if (viewController?.getDescription(getString(R.string.in_app_sku_details)) != null) {
                    // The SKU details are stored as a JSON string and rebuilt into SkuDetails with
                    // Gson. After the listeners are set, restorePurchases is called once without
                    // the loader, so onPurchasesSuccess can switch straight to download mode when
                    // the product is already owned.
                    val gson = Gson()
                    val skuDetails = gson.fromJson<SkuDetails>(viewController?.getDescription(getString(R.string.in_app_sku_details)) as String, SkuDetails::class.java)
                    // The price is appended to the label text from the layout. For example, "Buy"
                    // and a price of "€2.99" give "Buy €2.99".
                    buyText?.text = buyText?.text.toString() + " " + skuDetails.price
                    // displayLoader hides buy and restore until a billing callback calls
                    // hideLoader.
                    buyButton?.setOnClickListener {
                        // Mode loader
                        displayLoader()

                        // Buy
                        (activity as MainActivity).billingManager?.launchBilling(skuDetails)
                    }
                    restoreButton?.setOnClickListener {
                        // Mode loader
                        displayLoader()

                        // Restore
                        (activity as MainActivity).billingManager?.restorePurchases()
                    }
                    // When a billing manager exists, the download starts only if the SKU is
                    // recorded as bought; otherwise the click does nothing. The reset to buy mode
                    // and the PRODUCT_NOT_BOUGHT warning happen only when billingManager is null.
                    downloadButton?.setOnClickListener {
                        // Si le produit a été acheté, on force le téléchargement
                        if ((activity as MainActivity).billingManager != null) {
                            if ((activity as MainActivity).billingManager!!.isProductBought(skuDetails.sku)) {
                                startInApp(currentPackage)
                            }
                        } else {
                            // Reset view
                            isDownloadButtonVisible = false
                            downloadButton?.visibility = View.GONE
                            restoreButton?.visibility = View.VISIBLE
                            buyButton?.visibility = View.VISIBLE

                            // Warning
                            displaySnackbar(R.string.PRODUCT_NOT_BOUGHT)
                        }
                    }

                    // Force un Restore Purchases au lancement
                    (activity as MainActivity).billingManager?.restorePurchases()

                } else {
                    // Free package with no sku_details
                    isDownloadButtonVisible = true
                    // With no SKU details the package is treated as free, so the sheet starts in
                    // download mode and billing is never contacted.
                    downloadButton?.visibility = View.VISIBLE
                    restoreButton?.visibility = View.GONE
                    buyButton?.visibility = View.GONE
                    downloadButton?.setOnClickListener { startInApp(currentPackage) }
                }
            }
        }
    }

    /**
     * Resolves the style description, copies each key that is present over its default, then finds
     * the buttons, overlay and texts and paints them. The button fields must be set here before
     * initContentViews can attach listeners.
     */
    fun initDesign(classPath: String) {
        // Style des views
        var classStyleDescription = AppStructure.instance?.getClassStyleDescription(classPath)
        // The first lookup uses classPath, which onCreateView passes as the simple class name, and
        // the fallback uses javaClass.name, the fully qualified name.
        if (classStyleDescription == null) {
            classStyleDescription = AppStructure.instance?.getClassStyleDescription(javaClass.name)
        }
        // Each entry replaces its default only when its key is present, and every value is cast to
        // String.
        if (classStyleDescription != null) {
            // Couleurs
            if (classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_buy_text)) != null) {
                COLOR_BUY_TEXT = classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_buy_text)) as String
            }

            if (classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_restore_text)) != null) {
                COLOR_RESTORE_TEXT = classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_restore_text)) as String
            }

            if (classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_download_text)) != null) {
                COLOR_DOWNLOAD_TEXT = classStyleDescription.getDescription(requireContext().getString(R.string.color_in_app_download_text)) as String
            }

            // Fonts
            if (classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) != null) {
                FONT_BUTTONS = classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) as String
            }

            // Backgrounds
            if (classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_buy_button)) != null) {
                BACKGROUND_BUY_BUTTON = classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_buy_button)) as String
            }

            if (classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_download_button)) != null) {
                BACKGROUND_DOWNLOAD_BUTTON = classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_download_button)) as String
            }

            if (classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_restore_button)) != null) {
                BACKGROUND_RESTORE_BUTTON = classStyleDescription.getDescription(requireContext().getString(R.string.background_in_app_restore_button)) as String
            }
        }

        // Couleur du fond du bouton Download
        downloadButton = currentView?.findViewById(R.id.in_app_download_button)
        // Button backgrounds are parsed from the values resolved above, so an unset entry falls
        // back to its default, such as "#000000" for download.
        downloadButton?.setBackgroundColor(Color.parseColor(BACKGROUND_DOWNLOAD_BUTTON))

        // Couleur du fond du bouton Restore
        restoreButton = currentView?.findViewById(R.id.in_app_restore_button)
        restoreButton?.setBackgroundColor(Color.parseColor(BACKGROUND_RESTORE_BUTTON))

        // Couleur du fond du bouton Buy
        buyButton = currentView?.findViewById(R.id.in_app_buy_button)
        buyButton?.setBackgroundColor(Color.parseColor(BACKGROUND_BUY_BUTTON))

        // Couleur du fond de l'overlay loader
        progressOverlay = currentView?.findViewById(R.id.progress_overlay)
        // The loader overlay reuses the download button background rather than a color of its own.
        progressOverlay?.setBackgroundColor(Color.parseColor(BACKGROUND_DOWNLOAD_BUTTON))

        // Couleur du texte du Download
        val downloadText = currentView?.findViewById<TextView>(R.id.in_app_download_text)
        downloadText?.setTextColor(Color.parseColor(COLOR_DOWNLOAD_TEXT))

        // Couleur du texte du Buy
        buyText = currentView?.findViewById(R.id.in_app_buy_text)
        buyText?.setTextColor(Color.parseColor(COLOR_BUY_TEXT))

        // Couleur du texte du Restore
        val restoreText = currentView?.findViewById<TextView>(R.id.in_app_restore_text)
        restoreText?.setTextColor(Color.parseColor(COLOR_RESTORE_TEXT))

        // Font
        if (classStyleDescription != null && classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) != null) {
            // The font name is read again from the description, and assetManager.getTypeFace loads
            // the typeface for all three labels. When no font entry exists, the layout's typeface
            // stays.
            restoreText?.typeface = assetManager.getTypeFace(classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) as String)
            buyText?.typeface = assetManager.getTypeFace(classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) as String)
            downloadText?.typeface = assetManager.getTypeFace(classStyleDescription.getDescription(requireContext().getString(R.string.font_in_app_fragment)) as String)
        }
    }

    //-----------------------------------ACTIONS DE LA VUE-----------------------------------//

    private fun displayLoader() {
        // Affichage du loader
        progressOverlay?.visibility = View.VISIBLE

        // Masquage du bouton download
        if (isDownloadButtonVisible) {
            // In download mode only the download button is hidden; in buy mode buy and restore are
            // hidden instead.
            downloadButton?.visibility = View.GONE
        } else {
            // Masquage des boutons buy et restore
            buyButton?.visibility = View.GONE
            restoreButton?.visibility = View.GONE
        }
    }

    /**
     * Mirrors displayLoader, so the flag must not change between the two calls. Otherwise the
     * wrong group is shown again.
     */
    private fun hideLoader() {
        // Masquage du loader
        progressOverlay?.visibility = View.GONE

        // Affichage du bouton download
        if (isDownloadButtonVisible) {
            downloadButton?.visibility = View.VISIBLE
        } else {
            // Affichage des boutons buy et restore
            buyButton?.visibility = View.VISIBLE
            restoreButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The snackbar is anchored to the coordinator_layout inside this fragment's view and given a
     * red background. It throws if the view or activity is already gone.
     */
    private fun displaySnackbar(stringId: Int) {
        val snackbar = Snackbar.make(currentView!!.findViewById(R.id.coordinator_layout), stringId, Snackbar.LENGTH_SHORT)
        val snackView = snackbar.view
        snackView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
        snackbar.show()
    }

    /**
     * Does nothing unless the package has both a URL and a file size. The size in bytes is
     * converted with toInt and divided by 1048576, which is 2^20, so integer division gives whole
     * megabytes. For example, 5242880 gives 5, and anything under 1048576 shows as 0.
     */
    private fun startInApp(currentPackage: PackageDescription?) {
        if (currentPackage?.package_url != null && currentPackage.package_filesize != null) {
            // Size in megabytes
            val packageSize = currentPackage.package_filesize.toInt() / 1048576

            // The confirmation dialog is posted to the UI thread with the formatted title and
            // size, together with the package URL, unique id and guid.
            activity?.runOnUiThread {
                packageListManager?.startDialogConfirmation(String.format(getString(R.string.IN_APP_DOWNLOAD_CONTENT), currentPackage.package_title, packageSize), currentPackage.package_url, currentPackage.package_unique_id, currentPackage.guid, false)
            }
        }
    }

    //-----------------------------------CALLBACK DU BILLING-----------------------------------//

    override fun onProductReceived(skuDetailsList: List<SkuDetails>) {
        // Retrait du loader
        hideLoader()
    }

    /**
     * Whether or not product details loaded, the loader is removed so the buttons come back.
     */
    override fun onProductReceivedError() {
        // Retrait du loader
        hideLoader()
    }

    /**
     * Switches to download mode at the first purchase whose SKU list contains the package's
     * in_app_id, and to buy mode when none match. For example, purchases with SKUs [a] and [b, c]
     * and an in_app_id of c match on the second purchase. A null list throws because of the !!
     * operator.
     */
    override fun onPurchasesSuccess(purchases: List<Purchase>?) {
        var isProductBought = false
        for (i in purchases!!.indices) {
            val purchase = purchases[i]
            if (purchase.skus.contains(currentPackage?.in_app_id)) {
                // 1 - On affiche le bouton Download
                isDownloadButtonVisible = true
                downloadButton?.visibility = View.VISIBLE
                // 2 - Masquage des boutons buy et restore
                restoreButton?.visibility = View.GONE
                buyButton?.visibility = View.GONE
                isProductBought = true
                break
            }
        }
        // An empty list, or one with no matching purchase, also lands here and brings back buy and
        // restore.
        if (!isProductBought) {
            // Si le produit n'a toujours pas été acheté, on force le bouton restore et buy
            isDownloadButtonVisible = false
            downloadButton?.visibility = View.GONE
            restoreButton?.visibility = View.VISIBLE
            buyButton?.visibility = View.VISIBLE
        }
        // Retrait du loader
        hideLoader()
    }

    /**
     * Only ITEM_ALREADY_OWNED triggers a restore and a snackbar. The restore result then flows
     * through onPurchasesSuccess, and every other error code only removes the loader.
     */
    override fun onPurchasesError(errorCode: Int?) {
        // Produit déjà acheté : on force un restore
        if (errorCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            (activity as MainActivity).billingManager?.restorePurchases()
            displaySnackbar(R.string.PRODUCT_ALREADY_BOUGHT)
        }
        // Retrait du loader
        hideLoader()
    }

    /**
     * A cancelled purchase only removes the loader, so the buttons return in their current mode.
     */
    override fun onPurchasesCanceled() {
        // Retrait du loader
        hideLoader()
    }

    /**
     * The error snackbar is shown before the loader is removed, and the buttons return in their
     * current mode.
     */
    override fun onBillingClientError() {
        // Snackbar error
        displaySnackbar(R.string.BILLING_CLIENT_ERROR)
        // Retrait du loader
        hideLoader()
    }

    //-----------------------------------CALLBACK DU DIALOG DE TELECHARGEMENT-----------------------------------//

    override fun onReload() {

    }

    override fun onProgress(progressOn100: Int, packageFile: File?, status: PackageStatus?) {

    }

    override fun onUpdateCancel(packageId: String?) {

    }

    //-----------------------------------CALLBACK DE FIN DE TELECHARGEMENT DU DIALOG-----------------------------------//

    override fun onFinishTask(packagePath: String?) {
        // Nettoyage des packages
        packageListManager?.cleanPackages()

        // Lancement de l'application téléchargé
        val packagePathSplited = packagePath?.split("/")
        // The last path segment is taken as the package id. For example, "/files/packages/abc123"
        // gives "abc123", which getGuidFromId maps to the guid that MainActivity.startLocalApp
        // opens. cleanPackages runs first.
        val id = packagePathSplited?.get(packagePathSplited.size - 1)
        val guid = packageListManager?.getGuidFromId(id)
        (activity as MainActivity).startLocalApp(guid)
    }

    /**
     * Every errorId shows the same no-internet message.
     */
    override fun onError(errorId: Int) {
        // Affichage de la snackbar
        displaySnackbar(R.string.ERROR_NO_INTERNET)
    }

    override fun onSuccess() {

    }

    companion object {
        /**
         * A constant name for this fragment, independent of class-name changes.
         */
        const val TAG = "InAppFragment"
    }
}

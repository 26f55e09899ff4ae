/*
 * Lets the user pick a language and starts a new app session built from the asset files for that
 * language. showLanguageDialog() opens a dialog that cannot be dismissed by the user and hands
 * this manager to LanguageDialogListener. getDataViews() builds one row per language from
 * AppDescription. launchLocalisedApp() finds the structure and content files, sets the locale,
 * appends a session to MainApp.appSessionList and reports its index through the callback.
 */
package fr.solrivo.smartguide.utils

import android.app.Activity
import android.app.Dialog
import android.widget.Toast

import com.yariksoffice.lingver.Lingver

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.utils.assets.SMAAssetManager

import java.io.IOException

/**
 * activityContext and assetManager are internal so that other classes in the module, such as the
 * dialog listener, can reach them.
 */
class EmbeddedApplicationManager(
        internal val activityContext: Activity,
        private val appSession: AppSession,
        internal val assetManager: SMAAssetManager,
        private val embeddedApplicationInterface: EmbeddedApplicationInterface
) {

    interface EmbeddedApplicationInterface{
        /**
         * Receives the 1-based position of the session just appended to MainApp.appSessionList.
         */
        fun onLocalisedAppCreated(newAppSessionIdx: Int)
    }

    /**
     * Never assigned in this class; launchLocalisedApp() dismisses it only when something else has
     * set it.
     */
    var languageDialog: Dialog? = null

    fun showLanguageDialog(){
        // Back presses and outside touches are both disabled, so the dialog closes only from code.
        SMADialog(activityContext)
                .cancelable(false)
                .cancelableOnTouchOutside(false)
                .setCustomlayout(R.layout.dialog_language_choice, LanguageDialogListener(this))
                .show()
    }

    /**
     * selectedLanguage serves both as the file-name fragment and as the locale passed to Lingver.
     */
    internal fun launchLocalisedApp(selectedLanguage: String) {
        try {
            // Récupère la liste des app dans assets
            val appList = activityContext.assets.list("")
            // A null or empty asset root does nothing at all, with no toast shown.
            if (appList != null && appList.isNotEmpty()) {
                // On ne garde que les fichiers correspondant à la langue
                val appStructureFilename = appList.firstOrNull { filename -> (filename.startsWith("app_structure_${selectedLanguage}")) }
                // Prefix match, first hit in listing order. For example, "fr" matches
                // "app_content_fr…" but would also match a name starting "app_content_fre".
                val appContentFilename = appList.firstOrNull { filename -> (filename.startsWith("app_content_${selectedLanguage}")) }
                // Both files are required; if either is missing, the locale and session list stay
                // untouched.
                if(appStructureFilename != null && appContentFilename != null) {
                    // Set language
                    Lingver.getInstance().setLocale(activityContext, selectedLanguage)
                    // On lance l'appli
                    val newAppSessionIdx = MainApp.appSessionList.size+1
                    // The index is computed before the add, so it equals the new list size. For
                    // example, with 2 sessions the index is 3 and the new session sits at list
                    // position 2.
                    MainApp.appSessionList.add(MainApp.getNewSession(newAppSessionIdx,"", 1, activityContext, appStructureFilename, appContentFilename))
                    // Called after the add, so the session at this index already exists when the
                    // callback runs.
                    embeddedApplicationInterface.onLocalisedAppCreated(newAppSessionIdx)
                    languageDialog?.dismiss()
                }
                else{
                    Toast.makeText(activityContext, activityContext.getString(R.string.ERROR_COULD_NOT_LOAD_CONTENT), Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: IOException) {
            // An IOException from listing the assets is only printed; no toast is shown and the
            // dialog stays open.
            e.printStackTrace()
        }
    }

    /**
     * Rows follow the order of AppDescription's language list.
     */
    internal fun getDataViews(): ArrayList<SMADataView> {
        val smaDataViews: ArrayList<SMADataView> = arrayListOf()
        // The !! throws a NullPointerException when getInstance() returns null or languageList is
        // null.
        AppDescription.getInstance()?.languageList!!.forEach { language ->
            SMADataView(R.layout.list_row_menu).apply {
                // The title is the raw language string, the same value expected later as
                // selectedLanguage.
                setTitle(language)
                smaDataViews.add(this)
            }
        }
        return smaDataViews
    }
}

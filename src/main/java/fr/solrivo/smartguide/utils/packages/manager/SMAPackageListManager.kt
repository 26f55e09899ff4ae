package fr.solrivo.smartguide.utils.packages.manager

import android.app.Activity

import com.google.gson.Gson

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.data.config.PackageDescriptionList
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.utils.DialogDownload
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMAAssetManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Gestionnaire des listes de packages
 *
 *
 */
class SMAPackageListManager(internal var activityContext: Activity,
                            internal var appSession: AppSession,
                            internal var assetManager: SMAAssetManager,
                            internal var packageListener: SMAPackageListener?,
                            internal var languageSelectionListener: LanguageSelectionListener?,
                            private var downloadListener: DialogDownload.DialogDownloadListener?) : SMAPackageManager(activityContext, true), Callback {

    /**
     * A cache only. Every getter and cleanup method overwrites it from the "packageListPreference"
     * JSON, so values set here last only until the next read.
     */
    private var remotePackageDescriptionList: PackageDescriptionList? = null
    private var dialogDownload: DialogDownload? = null

    /**
     * Assigne l'état de la vue en fonction du status de la page.
     *
     * @param state L'état de la liste de packages
     */
    private fun setState(state: PackageListState) {
        // Listeners tell failures apart by code: 1 means no connection, 2 means the list failed to
        // load or parse. A null listener makes every state a no-op.
        when (state) {
            PackageListState.SUCCESS_PACKAGES -> packageListener?.onSuccess()
            PackageListState.ERROR_PACKAGES -> packageListener?.onError(2)
            PackageListState.ERROR_CONNEXION -> packageListener?.onError(1)
            PackageListState.PENDING -> packageListener?.onReload()
            else -> { }
        }
    }

    /*************************************************************************************************
     *
     * Initialisation de la liste des packages.
     *
     *
     */
    /**
     *
     * Initialisation de la liste des packages.
     *
     *
     */
    fun initPackageList() {
        // When two_steps_url is absent, nothing is requested and no state is reported, so the
        // listener gets no callback at all.
        AppDescription.instance?.two_steps_url?.let { twoStepsUrl ->
            if (Utils.isOnline(context)) {
                // This object is the Callback, so the result arrives through onFailure or
                // onResponse below.
                startGETRequest(twoStepsUrl, this)
            }
            else {
                /* Connexion inexistante */
                if (packageList().isNotEmpty()) {
                    // Offline but with packages already on the device counts as success, so the
                    // user can still open the local ones.
                    setState(PackageListState.SUCCESS_PACKAGES)
                }
                else {
                    setState(PackageListState.ERROR_CONNEXION)
                }
            }
        }
    }

    /**
     * Every I/O failure is reported as ERROR_PACKAGES (code 2), not ERROR_CONNEXION, even when the
     * network dropped mid-request.
     */
    override fun onFailure(call: Call, e: IOException) {
        /* Une erreur est survenue lors du téléchargement de la liste de package depuis l'API */
        setState(PackageListState.ERROR_PACKAGES)
    }

    override fun onResponse(call: Call, response: Response) {
        /* Téléchargement de la liste de packages avec succès */
        if (response.isSuccessful) {
            // The body can be read only once, so the whole JSON is taken as a string here.
            val responseData: String = response.body!!.string()

            remotePackageDescriptionList = Utils.parseJsonString(responseData, PackageDescriptionList::class.java) as PackageDescriptionList

            // Only packages of the app's current language get the local flag. That flag is then
            // stored with the JSON below.
            remotePackageDescriptionList
                ?.getLanguagePackages(AppDescription.instance?.language)
                ?.forEach { packageDescription ->
                    if (packageList().contains(packageDescription.package_unique_id)) {
                        packageDescription.isPackageInLocal = true
                    }
                }

            /* On enregistre la liste des packages en preference */
            SharedPref.write("packageListPreference", Gson().toJson(remotePackageDescriptionList))
            // Success is signalled only after the list is written, so listeners that read the
            // preference see the new list.
            setState(PackageListState.SUCCESS_PACKAGES)
        }
        else {
            /*
                La réponse ne peut pas être gérée / interprétée.
             */
            response.close()
            setState(PackageListState.ERROR_PACKAGES)
        }
    }

    /*************************************************************************************************
     *
     * Suppression des packages
     *
     * On compare les packages distants et les packages locaux, si un package local n'existe pas dans la
     * liste des packages distants alors on le supprime.
     *
     */
    /**
     * Suppression des packages
     * On compare les packages distants et les packages locaux, si un package local n'existe pas dans la
     * liste des packages distants alors on le supprime.
     *
     */
    fun deleteRightPackages() {
        // Works from the last saved list, not the network. If no list was ever saved, nothing is
        // deleted.
        val packageListPreference: String? = SharedPref.read("packageListPreference", null)

        if (packageListPreference != null) {
            remotePackageDescriptionList = Gson().fromJson(packageListPreference, PackageDescriptionList::class.java)
        }

        if (packageListPreference != null && remotePackageDescriptionList != null) {
            val correctPackages: ArrayList<String> = ArrayList()

            // Keeps every package listed remotely, in every language. Each entry needs a non-null
            // package_unique_id.
            for (packageDescription in remotePackageDescriptionList!!.packages) {
                correctPackages.add(packageDescription.package_unique_id!!)
            }

            /* Suppression des packages qui ne sont pas à garder */
            deleteAllPackages(correctPackages)
        }
    }

    /*************************************************************************************************
     *
     * Choix de la langue
     *
     * Affiche un dialogue listant les langues disponibles parmi les packages.
     *
     *
     * @param packageDescriptionList La liste des descriptions des packages
     */
    /**
     * Choix de la langue
     * Affiche un dialogue listant les langues disponibles parmi les packages.
     */
    fun startDialogLanguage(packageDescriptionList: PackageDescriptionList?) {

        /* On extrait tous les langues */
        val menuDataViewList: ArrayList<SMADataView> = ArrayList()

        // Builds one row per distinct language. A null list reports ERROR_PACKAGES and shows no
        // dialog.
        when {
            packageDescriptionList != null -> {
                packageDescriptionList.packages.forEach { packageDescription ->
                    var menuDataViewExists: Boolean = false

                    menuDataViewList.forEach { menuDataView ->
                        if (menuDataView.title.equals(packageDescription.language)) {
                            menuDataViewExists = true
                        }
                    }

                    if (!menuDataViewExists) {
                        val menuDataView = SMADataView(R.layout.list_row_menu)
                        // The row id is the package_id of the first package found in that
                        // language.
                        menuDataView.setId(packageDescription.package_id)
                        menuDataView.setTitle(packageDescription.language)
                        menuDataViewList.add(menuDataView)
                    }
                }

                /* On affiche le dialogue */
                SMADialog(activityContext)
                        .cancelable(false)
                        .cancelableOnTouchOutside(false)
                        .setCustomlayout(R.layout.dialog_language_choice, LanguageChoiceDialogListener(this, menuDataViewList))
                        .show()
            }
            else -> setState(PackageListState.ERROR_PACKAGES)
        }

    }

    /**
     * Dialog de confirmation
     *
     * @param confirmationMessage Message de confirmation
     * @param url URL du package
     * @param packageId L'identifiant du package
     * @param packageGuid L'identifiant du guide
     * @param update Un package est en cours de mise à jour ?
     */
    fun startDialogConfirmation(confirmationMessage: String, url: String, packageId: String, packageGuid: String, update: Boolean) {
        // Connectivity is checked before asking for confirmation, so the download is never offered
        // offline.
        if (Utils.isOnline(context)) {
            /* On affiche le dialogue */
            val dialog: SMADialog = SMADialog(activityContext)
            dialog.cancelableOnTouchOutside(false)
            dialog.setCustomlayout(R.layout.dialog_2_buttons, ConfirmationDialogListener(this, confirmationMessage, update, packageGuid, url, packageId))
            dialog.show()
        }
        else {
            /* Connexion inexistante */
            setState(PackageListState.ERROR_CONNEXION)
        }
    }

    /**
     * Dialog de téléchargement du package.
     *
     * @param url L'url permettant de télécharger le package
     * @param packageName Le nome du package
     */
    internal fun startDialogDownloadPackage(url: String, packageName: String) {
        /*
            Instanciation de la classe avec le dialogue de téléchargement
         */
        dialogDownload = DialogDownload(context, url, assetManager, packageName)

        // The theme values are copied before show() so the dialog is first drawn with them.
        with(dialogDownload!!) {
            COLOR_TEXT = appSession.COLOR_DIALOG_TEXT
            FONT_TEXT = appSession.FONT_DIALOG_TEXT
            MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT
            MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED
            PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS
            PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS

            setDialogDownloadListener(downloadListener)

            show()

        }
    }

    /**
     * Dialog de téléchargement de tous les packages.
     *
     * @param packageDownloadedIndex L'index du package qui est en cours de téléchargement
     */
    fun startDialogDownloadAllPackage(packageDownloadedIndex: Int) {
        /*
            On cherche le bon package dans la liste des packages
         */
        val packages = getPackageDescriptionList()?.packages

        // Ends the chain. An index equal to or above the list size closes the last dialog instead
        // of starting a new one.
        if (packages != null && packages.size > packageDownloadedIndex) {

            // The list is re-read from the preference at each step, so indices refer to the list
            // as stored at that moment.
            dialogDownload = DialogDownload(context, packages[packageDownloadedIndex].package_url, assetManager, packages[packageDownloadedIndex].package_unique_id)
            with(dialogDownload!!) {
                COLOR_TEXT = appSession.COLOR_DIALOG_TEXT
                FONT_TEXT = appSession.FONT_DIALOG_TEXT
                MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT
                MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED
                PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS
                PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS
                // Shown 1-based: index 0 of 3 packages displays "1/3".
                DOWNLOAD_INDEX = "${packageDownloadedIndex+1}/${packages.size}"

                setDialogDownloadListener(object: DialogDownload.DialogDownloadListener {
                    override fun onFinishTask(packageName: String?) {
                        // dialogDownload still points to this step's dialog here. It is only
                        // reassigned by the recursive call on the next line.
                        dialogDownload!!.cancel()
                        startDialogDownloadAllPackage(packageDownloadedIndex+1)

                    }
                })

                show()
            }
        }
        else {
            // Also runs when nothing was ever shown, which is why the call is null-safe.
            dialogDownload?.cancel()
        }
    }

    /*************************************************************************************************
     *
     * GETTERS
     *
     */
    /**
     * Retourne la liste des packages distants
     *
     * @return Une liste de package / null si la liste n'est pas encore initialisée
     */
    fun getPackageDescriptionList(): PackageDescriptionList? {
        // Parsed fresh on every call, so the local flags are worked out again each time. Here they
        // are matched by package_unique_id, meaning the exact version.
        val packageListPreference: String? = SharedPref.read("packageListPreference", null)

        if (packageListPreference != null) {
            remotePackageDescriptionList = Gson().fromJson(packageListPreference, PackageDescriptionList::class.java)
            remotePackageDescriptionList?.getLanguagePackages(AppDescription.instance?.language)?.forEach { packageDescription ->
                if (packageList().contains(packageDescription.package_unique_id)) {
                    packageDescription.isPackageInLocal = true
                }
            }
        }
        else {
            remotePackageDescriptionList = null
        }

        return remotePackageDescriptionList
    }

    /**
     * Retourne la liste des packages distants dans une langue spécifique
     *
     * @param lang Une langue
     * @return Une liste de package / null si la liste n'est pas encore initialisée
     */
    fun getPackageDescriptionList(lang: String): List<PackageDescription>? {
        val packageListPreference: String? = SharedPref.read("packageListPreference", null)

        if (packageListPreference != null) {
            remotePackageDescriptionList = Gson().fromJson(packageListPreference, PackageDescriptionList::class.java)

            // Returns null and clears the cache when the stored list has nothing for this
            // language.
            if (remotePackageDescriptionList!!.getLanguagePackages(lang) != null) {

                /* On récupère toutes les descriptions de packages qui sont téléchargés & locaux */
                val simpleLocalPackageDescriptionList: List<PackageDescription> = getSimpleLocalPackageDescriptionList()

                // Here a remote package counts as local if any downloaded package shares its guid,
                // even an older version.
                remotePackageDescriptionList!!.getLanguagePackages(lang).forEach { remotePackageDescription ->
                    simpleLocalPackageDescriptionList.forEach { simpleLocalPackageDescription ->
                        if (simpleLocalPackageDescription.guid == remotePackageDescription.guid) {
                            remotePackageDescription.isPackageInLocal = true
                            // Only skips to the next local package, like continue. The inner loop
                            // keeps running.
                            return@forEach
                        }
                    }
                }

                return remotePackageDescriptionList!!.getLanguagePackages(lang)
            }
            else {
                remotePackageDescriptionList = null
            }
        }

        return null
    }

    /**
     * Détermine si la mise à jour est nécessaire ou pas.
     *
     * @param currentPackage La description du package à comparer en local
     * @return Une mise à jour est necessaire ou pas
     */
    fun isUpdateNeeded(currentPackage: PackageDescription): Boolean {
        /* Le package est déjà à jour */
        packageList().forEach { packageId ->
            if (packageId == currentPackage.package_unique_id) {
                // The exact version is already installed, so no update is needed.
                return false
            }
        }

        /* On récupère toutes les descriptions de packages qui sont téléchargés & locaux */
        val simpleLocalPackageDescriptionList: List<PackageDescription> = getSimpleLocalPackageDescriptionList()

        simpleLocalPackageDescriptionList.forEach { simpleLocalPackageDescription ->

            /* Le package est une mise à jour d'une version précédente */
            if (simpleLocalPackageDescription.guid == currentPackage.guid && simpleLocalPackageDescription.isPackageInLocal == true) {
                // Another version of the same guid is installed.
                return true
            }
        }

        return false
    }

    /**
     * Retourne la liste des identifiants d'achats intégrés pour une langue spécifique.
     *
     * @param lang Une langue
     * @return La liste des IN_APP_ID
     */
    fun getInAppIds(lang: String): List<String> {
        val inAppIds: ArrayList<String> = ArrayList()

        // Each call re-reads and re-parses the preference. The result is an empty list when the
        // language has no packages.
        if (getPackageDescriptionList(lang) != null) {
            getPackageDescriptionList(lang)!!.forEach { packageDescription ->
                inAppIds.add(packageDescription.in_app_id)
            }
        }

        return inAppIds
    }

    /*************************************************************************************************
     *
     * Suppression des packages
     *
     * On compare les packages distants et les packages locaux, On supprime les packages les plus anciens.
     *
     */
    /**
     * Suppression des packages
     * On compare les packages distants et les packages locaux, On supprime les packages les plus anciens.
     *
     */
    fun cleanPackages() {
        val packageListPreference: String? = SharedPref.read("packageListPreference", null)

        if (packageListPreference != null) {
            remotePackageDescriptionList = Gson().fromJson(packageListPreference, PackageDescriptionList::class.java)
        }

        if (packageListPreference != null && remotePackageDescriptionList != null) {
            /* On récupère la liste des packages locaux */
            val simpleLocalPackageDescriptionList: List<PackageDescription> = getSimpleLocalPackageDescriptionList()

            /* La liste des packages à garder */
            val correctPackages: ArrayList<String> = ArrayList()

            // For each remote guid, only the newest local copy is kept. Local packages whose guid
            // is not in the remote list are not kept, so they get deleted.
            remotePackageDescriptionList!!.packages.forEach { remotePackageDescription ->
                val currentPackageList: ArrayList<PackageDescription> = ArrayList()
                simpleLocalPackageDescriptionList.forEach { simpleLocalPackageDescription ->
                    if (simpleLocalPackageDescription.guid == remotePackageDescription.guid) {
                        currentPackageList.add(simpleLocalPackageDescription)
                    }
                }

                // A guid with no local copy adds nothing to the keep list.
                if (currentPackageList.size > 0) {
                    /* On trie du plus recent au plus ancien */
                    val sortedList: List<PackageDescription> = currentPackageList.sortedByDescending { it.package_id }

                    /* On ajoute à la liste de packages à garder le premier élément de la liste */
                    correctPackages.add(sortedList[0].package_unique_id!!)
                }
            }

            /* Suppression des packages qui ne sont pas à garder */
            deleteAllPackages(correctPackages)

        }
    }

    /*******************************************
     *
     * État de la liste de packages
     *
     */
    protected enum class PackageListState {
        /*******************************************
         * Erreur de connexion durant l'action.
         */
        ERROR_CONNEXION,
        /*******************************************
         * Liste en cours de téléchargement
         */
        PENDING,
        /*******************************************
         * L'état des packages est ok.
         */
        SUCCESS_PACKAGES,
        /*******************************************
         * Erreur d'interpretation de la liste de packages.
         */
        ERROR_PACKAGES
    }

    /*******************************************
     *
     * Interface de sélection de la langue.
     *
     */
    interface LanguageSelectionListener {
        /**
         * Appelé lorsqu'une langue est sélectionnée.
         *
         * @param lang La langue sélectionnée
         */
        fun onLanguageSelected(lang: String?)

    }


}

package fr.solrivo.smartguide.utils.packages.manager

import java.io.File

/**
 * Écoute la liste des packages et leur téléchargement.
 */
interface SMAPackageListener {

    fun onReload()

    /**
     * @param packageGuid Le guide dont la mise à jour a été refusée
     */
    fun onUpdateCancel(packageGuid: String?)

    /**
     * Appelé sur le thread principal.
     *
     * @param progressOn100 Avancement de 0 à 100
     * @param packageFile Le zip pendant le téléchargement, le dossier du package une fois décompressé
     */
    fun onProgress(progressOn100: Int, packageFile: File?, status: PackageStatus?)

    fun onSuccess()

    /**
     * @param errorCode 1 : pas de connexion, 2 : la liste n'a pas pu être chargée
     */
    fun onError(errorCode: Int)
}

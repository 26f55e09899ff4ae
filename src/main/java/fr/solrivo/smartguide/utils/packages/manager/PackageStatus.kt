package fr.solrivo.smartguide.utils.packages.manager

/**
 * Étapes du téléchargement puis de la décompression d'un package, comme les STATUS_* du
 * DownloadManager.
 */
enum class PackageStatus {
    DOWNLOAD_PENDING,
    DOWNLOAD_RUNNING,
    DOWNLOAD_PAUSED,
    DOWNLOAD_FAILED,
    UNZIP_RUNNING,
    UNZIP_SUCCESSFUL,
    UNZIP_FAILED
}

package fr.solrivo.smartguide.utils

import android.content.Context
import fr.solrivo.smartguide.data.content.AppContent

object Favorites {

    const val KEY = "FAVORITES"

    /**
     * Récupération des favoris
     */
    @JvmStatic
    fun getFavorites(): String = SharedPref.read(KEY, "")

    /**
     * Indique si le POI a été ajouté dans les favoris
     *
     *      @param  context
     *
     *      @param  id
     *
     *      @return true if the poi is a favorite, otherwise false
     */
    @JvmStatic
    fun isPoiFavorite(context: Context, id: String): Boolean {
        // Ids have the form "prefix:idx". Only the part after the first ':' is compared, and an id
        // without ':' throws.
        val poiIdx = id.split(":")[1]
        // Comparaison exacte de l'identifiant de chaque favori
        return getFavorites().split("/").any { it.split(":").getOrNull(1) == poiIdx }
    }

    /**
     * Ajout du POI dans les favoris
     *
     *      @param  context
     *
     *      @param  id
     */
    @JvmStatic
    fun addPoiAsFavorite(context: Context, id: String) {

        // Ajout dans la chaîne des favoris
        SharedPref.write(KEY, "${SharedPref.read(KEY, "")}/$id".replace("[/]{2,}".toRegex(), "/"))

        // Ajout d'un POI dans le tour virtuel
        AppContent.getInstance()?.tours!!.forEach { tour ->
            if (tour.idx == -1) {
                // Only the tour with idx -1 (the virtual tour) gets the POI. The idx part must
                // parse as an Int.
                val poiInfos = id.split(":")
                tour.pois_idx.forEach {
                    // This return leaves the whole function, so a POI already in the tour is not
                    // added twice. The favorites string has already been written by then.
                    if (it == poiInfos[1].toInt()) return
                }
                tour.pois_idx.add(poiInfos[1].toInt())
            }
        }
    }

    /**
     * Suppression du POI des favoris
     *
     *      @param  context
     *
     *      @param  id
     */
    @JvmStatic
    fun removePoiAsFavorite(context: Context, id: String) {

        // Suppression dans la chaîne des favoris
        var result = ""
        // Rebuilds the string without the POI. For example, "/a:3/b:7" minus "x:3" gives "/b:7".
        getFavorites().split("/").forEach {
            // The leading "/" produces an empty first segment, which is skipped.
            if (it.isNotEmpty()) {
                if (it.split(":")[1] != id.split(":")[1]) {
                    result += "/$it"
                }
            }
        }
        SharedPref.write(KEY, result)

        // Suppression d'un POI dans le tour virtuel
        val poiInfos = id.split(":")
        AppContent.getInstance()?.tours!!.forEach { tour ->
            if (tour.idx == -1) {
                // Removing through the iterator deletes every match while looping, without a
                // concurrent modification error.
                val iterator = tour.pois_idx.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() == poiInfos[1].toInt()) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * Suppression de la liste des favoris
     */
    @JvmStatic
    fun clearFavorites() {
        SharedPref.remove(KEY)
    }
}

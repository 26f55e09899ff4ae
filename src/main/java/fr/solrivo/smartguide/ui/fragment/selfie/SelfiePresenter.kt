package fr.solrivo.smartguide.ui.fragment.selfie

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import fr.solrivo.smartguide.utils.Image

/**
 * SelfiePresenter est une classe pour gérer les fonctionnalitées du Selfie
 *
 * Dererminée pour l'utilisation d'un Fragment de selfie
 *
 * @property view View Interface entre la vue et le presentateur
 **/
class SelfiePresenter {

    interface PresenterInterface {
        fun showCameraControls()
        fun hideCameraControls()
        fun showEditControls()
        fun hideEditControls()
        fun showFilters()
        fun loadImage(image: Bitmap)
        fun showLoader()
        fun hideLoader()
    }

    private var view: SelfieFragment? = null

    fun init() {
        // Requires bind() first, otherwise this throws a NullPointerException.
        view!!.hideLoader()
    }

    fun bind(view: SelfieFragment) {
        this.view = view
    }

    fun unbind() {
        this.view = null
    }

    fun loadImageFromGallery() {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        // Started through the bound fragment, so this throws if called after unbind(). The picked
        // image comes back to the fragment's onActivityResult.
        this.view!!.startActivityForResult(intent, SelfieFragment.GALLERY_REQUEST_CODE)
    }


    /**
     * Fonction pour assembler une photo et un filtre
     *
     * @param picture Bitmap L'image prise grâce à l'appareil
     * @param filter Bitmap Le filtre à appliquer sur l'image
     *
     * @return Bitmap
     */
    fun assemblePictureAndFilter(picture: Bitmap, filter: Bitmap): Bitmap {

        // On crée le canvas qui va nous servir à fusionner la photo et le calque
        // On édite l'image final avec une taille fix (1500 * 2250)
        val output = Bitmap.createBitmap(1500, 2250, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // The photo is brought to the output size before it is drawn at the origin.
        val scaledBitmap = Image.scaleCropToFit(picture, 1500, 2250)

        // On dessine la photo sur le canvas
        canvas.drawBitmap(scaledBitmap, 0F, 0F, null)

        // On dessine le calque par dessus
        val destinationRect = Rect(0, 0, 1500, 2250)
        // The whole filter is stretched to 1500x2250 whatever its shape. A 1000x1000 filter is
        // scaled 1.5x wide and 2.25x high.
        val sourceRect = Rect(0, 0, filter.width, filter.height)

        // Drawn after the photo so the filter sits on top of it.
        canvas.drawBitmap(filter, sourceRect, destinationRect, null)

        return output
    }
}

package fr.solrivo.smartguide.ui.components.list

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.utils.assets.SMAAssetManager

/**
 * WelcomeViewHolder extends ViewHolder and implements OnClickListener.
 * WelcomeViewHolder represents the welcome card:
 * a background image and a guide image
 *
 *@constructor
 *@param v the view
 *
 *@param listClickListener listener for recyclerView item click
 *
 *@param cellHeight height applied to the view
 **/

class WelcomeViewHolder (v: View, private val listClickListener: ListClickListener, private val cellHeight : Int) : RecyclerView.ViewHolder(v),
    View.OnClickListener {

    init {
        // handle clicks on the whole card
        v.setOnClickListener(this)
    }

    /**
     * Initializers run in declaration order, so view is only assigned by the second init block
     * below.
     */
    private val assetManager = SMAAssetManager(v.context)

    private val view: View

    /**
     * Binds the welcome card images
     */
    fun bindWelcome(){
        // apply custom right height to the view
        view.layoutParams.height = cellHeight

        val background = view.findViewById<ImageView>(R.id.image_background)
        Glide.with(view)
            .load(assetManager.getDrawable("liberation_musee.jpg"))
            .into(background)

        // set the guide image
        val guide = view.findViewById<ImageView>(R.id.image_guide)
        Glide.with(view)
            .load(assetManager.getDrawable("guide.png"))
            .into(guide)
    }

    /**
     * Method called when an item is clicked
     */
    override fun onClick(v: View) {

        val guide = view.findViewById<ImageView>(R.id.image_guide)

        // Shows the selected guide image for 300 ms as press feedback, then restores the normal
        // one.
        guide?.setImageDrawable(assetManager.getDrawable("guide_selected.png") as Drawable)

        Handler().postDelayed(
            Runnable { guide?.setImageDrawable(assetManager.getDrawable("guide.png") as Drawable) },
            300
        )


        // The listener is called right away, without waiting for the image to be restored.
        this.listClickListener.onClickWelcomeListItem(v)
    }

    init {
        this.view = v

    }
}

package fr.solrivo.smartguide.ui.fragment

import android.view.View

import fr.solrivo.smartguide.ui.components.video.SMAVideoView

/**
 * A tap on the background of a video screen shows or hides the player's controls.
 */
class VideoBackgroundClickListener(private val videoView: SMAVideoView) : View.OnClickListener {

    override fun onClick(v: View?) {
        videoView.toggleControls()
    }
}

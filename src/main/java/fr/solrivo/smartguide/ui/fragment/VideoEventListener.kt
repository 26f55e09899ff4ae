package fr.solrivo.smartguide.ui.fragment

import android.view.WindowManager

import androidx.fragment.app.Fragment

import fr.solrivo.smartguide.ui.components.video.SMAVideoView
import fr.solrivo.smartguide.ui.components.video.VideoEventInterface

/**
 * Playback events of a video screen: the screen stays on while the video plays, and a video that
 * ends goes back to its start.
 */
class VideoEventListener(private val fragment: Fragment, private val videoView: SMAVideoView) : VideoEventInterface {

    override fun onVideoPlay() {
        fragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onVideoPause() {
        fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onVideoCompletion() {
        fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        videoView.seekTo(0)
    }
}

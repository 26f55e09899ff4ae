/*
 * Plays one video full screen. onCreateView first runs initDesign, which can replace the default
 * player colours and the subtitles icon with values from the class style. It then runs
 * initContentViews, which reads the path or URL from the view controller, configures the player
 * with those values and starts it. That order matters: initDesign must finish before the colours
 * are applied. Background taps toggle the player controls, VideoEventListener keeps the screen on
 * during playback, and onPause pauses the video.
 */
package fr.solrivo.smartguide.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.Locale

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.components.video.SMAVideoView
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment

/**
 * Full-screen player of one video: webview_url holds its path in the package (for example
 * "media12.mp4") or a URL. The player is set up as in POIVideoFragment and starts at once.
 */
class VideoFragment : BaseFragment() {

    private var currentView: View? = null
    private var videoView: SMAVideoView? = null
    private var viewController: ViewControllerDescription? = null

    /**
     * These are defaults for each instance. initDesign overwrites any of them that the class style
     * defines, so they are vars despite their constant-like names.
     */
    private var BACKGROUND_VIDEO = "#000000"
    private var BACKGROUND_PLAYER = "#555555"
    private var COLOR_PROGRESS_BAR_FINISHED = "#ffffff"
    private var COLOR_PROGRESS_BAR_UNFINISHED = "#cccccc"
    private var COLOR_PROGRESS_THUMB = "#ffffff"
    private var COLOR_PROGRESS_TIME = "#ffffff"
    private var COLOR_BUTTON_PLAY = "#ffffff"
    private var SUBTITLES_ICON_FILENAME = "subtitles.png"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_video, container, false)
        // This must run before initContentViews, because the player reads these fields as it is
        // built.
        initDesign(javaClass.simpleName)
        initContentViews()
        return currentView
    }

    override fun initContentViews() {
        viewController = arguments?.getSerializable("extra_view_controller") as ViewControllerDescription?
        val video = currentView?.findViewById<SMAVideoView>(R.id.video_view) ?: return
        videoView = video
        currentView?.findViewById<View>(R.id.video_background)?.setOnClickListener(VideoBackgroundClickListener(video))

        // With no path, the background tap is already wired but the player is never configured or
        // created.
        val path = viewController?.getDescription(resourceString(R.string.webview_url)) as String? ?: return
        video.setVideoBackgroundColor(BACKGROUND_VIDEO).setPlayerBackgroundColor(BACKGROUND_PLAYER)
                .setThumbColor(COLOR_PROGRESS_THUMB).setProgressFinishedColor(COLOR_PROGRESS_BAR_FINISHED)
                .setProgressUnfinishedColor(COLOR_PROGRESS_BAR_UNFINISHED).setTimeColor(COLOR_PROGRESS_TIME)
                .setPlayPauseBtnColor(COLOR_BUTTON_PLAY).setLocale(AppDescription.instance?.getLocale() ?: Locale.getDefault().language)
                .setSubtitlesIcon(SUBTITLES_ICON_FILENAME)
                .autoPlay(true)
        // The "http" prefix also matches "https", so both are streamed; any other value, such as
        // "media12.mp4", is opened as a file in the package.
        if (path.startsWith("http")) video.create(path, 0, 0, assetManager)
        else video.create(assetManager.getAssetFileDescriptor(path), 0, 0, assetManager)
        // The event listener is attached only after create(), once the player has its source.
        video.setVideoEventInterface(VideoEventListener(this, video))
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    /**
     * The player's colours and subtitles icon come from the class style, as in POIVideoFragment.
     */
    override fun initDesign(classPath: String) {
        // The style is looked up by the simple class name first and then by the full class name.
        // If neither exists, every default is kept.
        val style = AppStructure.instance?.getClassStyleDescription(classPath)
                ?: AppStructure.instance?.getClassStyleDescription(javaClass.name) ?: return
        (style.getDescription(resourceString(R.string.poi_bkg)) as String?)?.let { BACKGROUND_VIDEO = it }
        (style.getDescription(resourceString(R.string.video_color_background_player)) as String?)?.let { BACKGROUND_PLAYER = it }
        (style.getDescription(resourceString(R.string.video_color_progress_bar_finished)) as String?)?.let { COLOR_PROGRESS_BAR_FINISHED = it }
        (style.getDescription(resourceString(R.string.video_color_progress_bar_unfinished)) as String?)?.let { COLOR_PROGRESS_BAR_UNFINISHED = it }
        (style.getDescription(resourceString(R.string.video_color_progress_thumb)) as String?)?.let { COLOR_PROGRESS_THUMB = it }
        (style.getDescription(resourceString(R.string.video_color_progress_time)) as String?)?.let { COLOR_PROGRESS_TIME = it }
        (style.getDescription(resourceString(R.string.video_color_button_player)) as String?)?.let { COLOR_BUTTON_PLAY = it }
        (style.getDescription(resourceString(R.string.video_subtitles_icon_filename)) as String?)?.let { SUBTITLES_ICON_FILENAME = it }
    }
}

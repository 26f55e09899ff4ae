/*
 * Shows a point of interest's main video inside a fragment and styles the player from configured
 * colors. onCreateView inflates the layout, then calls initDesign before initContentViews. That
 * order lets the style description overwrite the default color fields before they reach the video
 * view. initContentViews attaches a background click listener and sizes the video by whether the
 * POI image is visible. Only when the POI has a main video does it configure the player, read
 * forced dimensions, create it from the asset and register an event listener.
 */
package fr.solrivo.smartguide.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.components.video.SMAVideoView
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment

class POIVideoFragment : POIBaseFragment() {

    // control color on the video fragment
    private var BACKGROUND_VIDEO = "#000000"
    /**
     * These strings are defaults. initDesign replaces each one only when the class style
     * description supplies a non-null value for its key.
     */
    private var BACKGROUND_PLAYER = "#555555"
    private var COLOR_PROGRESS_BAR_FINISHED = "#ffffff"
    private var COLOR_PROGRESS_BAR_UNFINISHED = "#cccccc"
    private var COLOR_PROGRESS_THUMB = "#ffffff"
    private var COLOR_PROGRESS_TIME = "#ffffff"
    private var COLOR_BUTTON_PLAY = "#ffffff"
    private var SUBTITLES_ICON_FILENAME= "subtitles.png"

    /**
     * Both stay 0 unless the view controller description gives a value, and are passed unchanged
     * to SMAVideoView.create.
     */
    private var forcedWidth: Int = 0
    private var forcedHeight: Int = 0


    /**
     * Initialize the content view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The inflated view must be stored before initContentViews runs, because that method looks
        // up the video view and background through it.
        view = inflater.inflate(R.layout.fragment_poi_video, container, false)
        // initDesign must come first, since initContentViews hands the color fields to the player.
        initDesign(javaClass.simpleName)
        initContentViews()

        return view
    }

    /**
     * Initialize the content view
     */
    override fun initContentViews(){
        super.initContentViews()
        val videoView = view.findViewById<SMAVideoView>(R.id.video_view)

        // Attach clicklistener on background
        view.findViewById<LinearLayout>(R.id.poi_background).setOnClickListener(VideoBackgroundClickListener(videoView))

        // disable the POI image when it is shown, otherwise let the video fill its parent
        if(imagePOI!=null&& imagePOI!!.visibility == View.VISIBLE) {
            // The image stays shown but stops taking touches.
            imagePOI?.isEnabled = false
            imagePOI?.isClickable = false
        }
        else {
            videoView.layoutParams.height = MATCH_PARENT
            videoView.layoutParams.width = MATCH_PARENT
        }


        // Without a main video, no player is configured or created and the video view keeps its
        // size from the steps above.
        if(restrictedTourPOI.mainVideo()!=null) {
            // Each setter returns the video view so the calls chain. autoPlay(false) leaves
            // playback to the user. The !! on the locale throws if AppDescription has no instance
            // or no locale.
            videoView!!.setVideoBackgroundColor(BACKGROUND_VIDEO).setPlayerBackgroundColor(BACKGROUND_PLAYER)
                    .setThumbColor(COLOR_PROGRESS_THUMB).setProgressFinishedColor(COLOR_PROGRESS_BAR_FINISHED)
                    .setProgressUnfinishedColor(COLOR_PROGRESS_BAR_UNFINISHED).setTimeColor(COLOR_PROGRESS_TIME)
                    .setPlayPauseBtnColor(COLOR_BUTTON_PLAY).setLocale(AppDescription.instance?.getLocale()!!)
                    .setSubtitlesIcon(SUBTITLES_ICON_FILENAME)
                    .autoPlay(false)

            // get force width & height in ViewController description file
            if (this.viewController!!.getDescription(getString(R.string.video_width)) != null) {
                // The value is cast to Int, so a non-integer entry throws. For example, a width of
                // 640 with no height entry gives forcedWidth 640 and forcedHeight 0.
                forcedWidth = this.viewController!!.getDescription(getString(R.string.video_width)) as Int
            }
            if (this.viewController!!.getDescription(getString(R.string.video_height)) != null) {
                forcedHeight = this.viewController!!.getDescription(getString(R.string.video_height)) as Int
            }
            videoView?.create(this.assetManager.getAssetFileDescriptor(restrictedTourPOI.mainVideo().filename), this.forcedWidth,
                    this.forcedHeight, assetManager)

            // The listener is registered after create, once the player has its video source.
            videoView!!.setVideoEventInterface(VideoEventListener(this, videoView))
        }
    }

    /**
     * Initialize the video colors and the subtitles icon
     */
    override fun initDesign(classPath: String){
        super.initDesign(classPath)

        // The lookup first uses the caller's name, here the simple class name, and falls back to
        // the fully qualified class name.
        classStyleDescription = AppStructure.instance?.getClassStyleDescription(classPath)

        if (classStyleDescription == null) {
            classStyleDescription = AppStructure.instance?.getClassStyleDescription(this.javaClass.name)
        }
        if (classStyleDescription != null) {
            // Each key is optional, and a present value must be a String or the cast throws. If
            // only the player background key is set, BACKGROUND_PLAYER changes while the other six
            // colors and the icon keep their defaults.
            if (classStyleDescription!!.getDescription(resourceString(R.string.poi_bkg)) != null) {
                // The video background comes from the general POI background key.
                BACKGROUND_VIDEO = classStyleDescription!!.getDescription(resourceString(R.string.poi_bkg)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_background_player)) != null) {
                BACKGROUND_PLAYER = classStyleDescription!!.getDescription(resourceString(R.string.video_color_background_player)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_bar_finished)) != null) {
                COLOR_PROGRESS_BAR_FINISHED = classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_bar_finished)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_bar_unfinished)) != null) {
                COLOR_PROGRESS_BAR_UNFINISHED = classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_bar_unfinished)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_thumb)) != null) {
                COLOR_PROGRESS_THUMB = classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_thumb)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_time)) != null) {
                COLOR_PROGRESS_TIME = classStyleDescription!!.getDescription(resourceString(R.string.video_color_progress_time)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_color_button_player)) != null) {
                COLOR_BUTTON_PLAY = classStyleDescription!!.getDescription(resourceString(R.string.video_color_button_player)) as String
            }
            if (classStyleDescription!!.getDescription(resourceString(R.string.video_subtitles_icon_filename)) != null) {
                // This filename is later passed to setSubtitlesIcon when the player is configured.
                SUBTITLES_ICON_FILENAME = classStyleDescription!!.getDescription(resourceString(R.string.video_subtitles_icon_filename)) as String
            }
        }
    }

}

/*
 * Shows a point of interest's title and long HTML text in a full-screen dialog, styled from the
 * app session and an optional class style taken from the fragment arguments. onCreateView inflates
 * the layout and runs initDesign, then initContentViews reads the session, POI and class style
 * from the arguments and runs initDesign again so the class style now applies. Link taps in the
 * text come back through a UrlInterface object. Most of them dismiss the dialog and ask
 * MainActivity to swap in a video, POI, map, slideshow or related-POI screen, while audio links
 * play in place. Any audio still playing is paused when the view is destroyed.
 */
package fr.solrivo.smartguide.ui.dialogfragment

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.content.RestrictedTourPOI
import fr.solrivo.smartguide.data.structure.ClassStyleDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.utils.FormattedHtmlText
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMAAssetManager
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener
import fr.solrivo.smartguide.utils.urls.UrlInterface

import org.slf4j.LoggerFactory

class LongTextDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "LongTextDialogFragment"
    }

    private var appSession: AppSession? = null
    /**
     * Holds only the player of the most recent audio link; each new audio link replaces it, and
     * onDestroyView pauses it.
     */
    private var audioPlayer: SMAAudioPlayer? = null
    /**
     * Set in initDesign, so it exists before any link can be tapped; while it is null, video links
     * use the POI's main video and audio links do nothing.
     */
    private var assetManager: SMAAssetManager? = null
    private var bundle: Bundle? = null
    /**
     * Still null during the first initDesign pass from onCreateView, so the class-style colors and
     * sizes take effect only on the second pass.
     */
    private var classStyleDescription: ClassStyleDescription? = null
    private var currentView: View? = null
    private var longTextView: TextView? = null
    private var poi: RestrictedTourPOI? = null
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style sets the dialog's look, but onStart still has to resize the window
        // itself.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Must be set before initDesign runs, because every view lookup there goes through
        // currentView.
        currentView = inflater.inflate(R.layout.dialogfragment_long_text, container, false)
        initDesign()
        initContentViews()
        return currentView
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window is available from that point; it makes the
        // dialog fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, audio started from a link would keep playing after the dialog closes.
        audioPlayer?.pause()
    }

    private fun initContentViews() {
        // Each value is read only when the one before it was found: the POI needs a session for
        // the stored index, and the class style needs a POI.
        if (arguments.also { bundle = it } != null) {
            appSession = MainApp.getSession(bundle!!.getInt("extra_app_session_idx"))
            if (appSession != null)
                poi = bundle!!.getSerializable("extra_restricted_tour_poi") as RestrictedTourPOI
            if (poi != null)
                classStyleDescription = bundle!!.getSerializable("extra_class_style") as ClassStyleDescription?
        }
        // Second styling pass, now with classStyleDescription loaded; it also builds a new asset
        // manager and sets the close button up again.
        initDesign()
        if (poi != null) {
            if (titleView != null)
                titleView!!.text = poi!!.title

            if (longTextView != null) {
                // Without a link movement method, taps on links in the text would not reach the
                // UrlInterface callbacks below.
                longTextView!!.movementMethod = LinkMovementMethod.getInstance()

                // Turns poi.long_text into the displayed text and hands it this callback object
                // for the actions its links trigger; actions with empty bodies do nothing.
                longTextView!!.text = FormattedHtmlText(activity!!, object : UrlInterface {
                    override fun onStartDefaultAction() {}
                    override fun onLaunchExternalWebPage() {
                        this@LongTextDialogFragment.dismiss()
                    }
                    override fun onStartMediaImage() {}
                    override fun onStartVideo(videoUrl: String?) {
                        this@LongTextDialogFragment.dismiss()
                        // Strip the storage prefixes to get the relative video path
                        if (videoUrl != null && assetManager != null)
                            (activity as MainActivity).replaceFragment(StructureManager.getVideoViewController(activity!!, poi?.title, videoUrl.replace(assetManager!!.getExternalPrivateStorageSuffix(), "").replace(assetManager!!.getExternalPublicStorageSuffix(), "").replace(assetManager!!.assetsSuffix, "").replace(assetManager!!.getExtensionDirectory(), "").replace("file://", "")))
                        else if (poi != null)
                            (activity as MainActivity).replaceFragment(StructureManager.getVideoViewController(activity!!.applicationContext, poi!!.title, poi!!.mainVideo().filename))
                    }
                    override fun onStartAudio(audioUrl: String?) {
                        // Audio plays without closing the dialog, until another link starts or the
                        // dialog goes. The progress and finish events are ignored.
                        if (audioUrl != null && assetManager != null) {
                            // The old player is paused before its reference is replaced, since
                            // after that nothing could stop it.
                            audioPlayer?.pause()
                            audioPlayer = SMAAudioPlayer(assetManager!!, audioUrl, object : SMAAudioPlayerListener {
                                override fun onSongProgress(current: Int, duration: Int) {
                                }

                                override fun onSongFinish(duration: Int) {
                                }
                            })
                            audioPlayer?.start()
                        }
                    }
                    override fun onLaunchTranscript() {}
                    override fun onSkipIntroduction() {}
                    override fun onLaunchPoi(poiIdx: Int) {
                        try {
                            // This local poi hides the field; it is the linked POI looked up by
                            // index. The POI screen opens with 0 as its tour index.
                            val poi = AppContent.getInstance()?.getPOI(poiIdx)
                            if (poi != null) {
                                (activity as MainActivity).replaceFragment(StructureManager.getPOIViewController(requireContext(), poi.title, poi.player_type, 0, poiIdx))
                                this@LongTextDialogFragment.dismiss()
                            }
                        } catch (e: NumberFormatException) {
                            // A bad index is logged, and the dialog stays open.
                            LoggerFactory.getLogger(LongTextDialogFragment::class.java).error("Url parse exception : wrong format exception")
                        }
                    }
                    override fun onLaunchMap() {
                        if (poi != null) {
                            this@LongTextDialogFragment.dismiss()
                            // Looks up the POI's tour, then that tour's map, and opens the map
                            // screen at this POI's tour and index.
                            val map = AppContent.getInstance()?.getMap(AppContent.getInstance()?.getTour(poi!!.tour_idx)!!.map_idx)
                            (activity as MainActivity).replaceFragment(StructureManager.getMapViewController(requireContext(), map!!.engine, poi!!.title, poi!!.tour_idx, poi!!.idx))
                        }
                    }
                    override fun onLaunchSlideshow() {
                        // The slideshow screen gets the current POI as its content.
                        this@LongTextDialogFragment.dismiss()
                        (activity as MainActivity).replaceFragment(StructureManager.getMediaPagerViewController(requireActivity())!!, poi!!)
                    }
                    override fun onLaunchRelatedPois() {
                        this@LongTextDialogFragment.dismiss()
                        // No related POIs: the dialog just closes. With one, for example [7], POI
                        // 7 opens directly. With several, such as [7, 9], a list screen opens
                        // instead.
                        if (poi!!.related_pois_idx.isNotEmpty())
                            if (poi!!.related_pois_idx.size == 1) {
                                val relatedPoi = AppContent.getInstance()?.getPOI(poi!!.related_pois_idx[0])
                                // If the related POI has a map index, the tour index comes from
                                // looking up this POI's tour; otherwise poi.tour_idx is used
                                // directly.
                                val restrictedTourPOI = if (relatedPoi?.mapIdx != null)
                                    RestrictedTourPOI(relatedPoi, AppContent.getInstance()?.getTour(poi!!.tour_idx)!!.idx)
                                else
                                    RestrictedTourPOI(relatedPoi, poi!!.tour_idx)
                                (activity!! as MainActivity).replaceFragment(StructureManager.getPOIViewController(requireContext(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx))
                            } else
                                (activity!! as MainActivity).replaceFragment(StructureManager.getListRelatedPOIViewController(activity!!.applicationContext, poi!!.tour_idx, poi?.title, poi?.related_pois_idx, 1))
                    }
                }).getFormattedHtmlText(poi!!.long_text)

            }
        }

    }

    /**
     * Runs on both passes. It reloads the session from the arguments each time, so the navbar and
     * close button get session styling even on the first pass.
     */
    private fun initDesign() {
        if (arguments != null)
            appSession = MainApp.getSession(requireArguments().getInt("extra_app_session_idx"))
        if (appSession != null) {
            if (currentView != null) {
                val navbar: LinearLayout = currentView!!.findViewById(R.id.long_text_navbar)
                // A value starting with "#" is a color; anything else is taken as an image file
                // name.
                if (appSession!!.BACKGROUND_NAVBAR.startsWith("#"))
                    navbar.background = appSession?.assetManager?.getColorDrawable(appSession?.BACKGROUND_NAVBAR)
                else {
                    // Image backgrounds come in a landscape and a portrait variant
                    val nameParts = appSession?.BACKGROUND_NAVBAR?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                    // Keeps the part before the first dot and adds an orientation suffix, so
                    // "navbar.png" in landscape loads "navbar_landscape.png".
                    val nameOfFile = nameParts?.get(0) + if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "_landscape.png" else "_portrait.png"
                    navbar.background = appSession?.assetManager?.getDrawable(nameOfFile)
                }
            }
        }
        val cross = currentView?.findViewById(R.id.btn_cross) as ImageButton?
        cross?.background = appSession?.assetManager?.getStateListDrawable()?.pressed(appSession?.COLOR_TINT_SELECTED)?.focused(appSession?.COLOR_TINT_SELECTED)?.selected(appSession?.COLOR_TINT_SELECTED)?.inverse("#00000000")
        cross?.setImageDrawable(appSession?.assetManager?.getDrawable("ic_close.png")?.density(5))
        cross?.scaleType = ImageView.ScaleType.FIT_CENTER
        cross?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@LongTextDialogFragment.dismiss()
            }
        })
        titleView = currentView?.findViewById(R.id.poi_title) as TextView?
        if (appSession != null)
            titleView?.setTextColor(Color.parseColor(appSession!!.COLOR_TITLE))
        val font = appSession?.assetManager?.getTypeFace(appSession?.FONT_TITLE)
        if (font != null)
            titleView?.typeface = font
        // Provisional size; the block at the end of this method sets the title size again.
        titleView?.textSize = Utils.getCorrectedTitleFontSize(16).toFloat()
        val backgroundLayout = currentView?.findViewById(R.id.long_text_background) as LinearLayout?
        if (backgroundLayout != null && classStyleDescription?.getDescription(getString(R.string.poi_bkg)) != null)
            // The class style's color is used only when it has a value for the background key.
            backgroundLayout.setBackgroundColor(Color.parseColor(classStyleDescription?.getDescription(getString(R.string.poi_bkg)) as String))
        assetManager = SMAAssetManager(requireActivity())
        longTextView = currentView?.findViewById(R.id.poi_long_text) as TextView?
        if (longTextView != null) {
            // A text color applies only when the stored value is a String.
            if (classStyleDescription?.getDescription(getString(R.string.poi_text_color)) != null)
                if (classStyleDescription?.getDescription(getString(R.string.poi_text_color)) is String)
                    longTextView?.setTextColor(Color.parseColor(classStyleDescription?.getDescription(getString(R.string.poi_text_color)) as String))
            if (classStyleDescription?.getDescription(getString(R.string.poi_text_size)) != null)
                // A size applies only when the stored value is an Int; a missing value or one of
                // another type falls back to 16.
                if (classStyleDescription?.getDescription(getString(R.string.poi_text_size)) is Int)
                    longTextView?.textSize = Utils.getCorrectedDefaultFontSize(classStyleDescription?.getDescription(getString(R.string.poi_text_size)) as Int).toFloat()
                else longTextView?.textSize = Utils.getCorrectedDefaultFontSize(16).toFloat()
            else longTextView?.textSize = Utils.getCorrectedDefaultFontSize(16).toFloat()

            if (appSession != null)
                // A blank session font name leaves the view's default typeface in place.
                if (appSession!!.TEXT_FONT.isNotBlank())
                    longTextView?.typeface = assetManager!!.getTypeFace(appSession!!.TEXT_FONT)

        }

        // The final title size is the session's TITLE_FONT_SIZE, or 16 without a session. It
        // replaces the provisional size set above.
        if (appSession != null) {
            if (titleView != null)
                titleView?.textSize = Utils.getCorrectedTitleFontSize(appSession!!.TITLE_FONT_SIZE).toFloat()
        } else
            titleView?.textSize = Utils.getCorrectedTitleFontSize(16).toFloat()
    }
}

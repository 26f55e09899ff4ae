/*
 * Shows one media image, optionally with an HTML summary and a video play marker, and opens a full
 * image or video screen when it is tapped. onCreateView inflates the layout and then calls
 * initContentViews, which reads the media index, display type and flags from the view controller
 * in the arguments and fills the views. After that, initDesign loads colors and a font from the
 * class style and applies them through setStyle. Inside a POI, a fixed image with a zoom icon
 * always opens the full screen when clicked. Otherwise, the zoomable image and the summary react
 * to clicks only when displayType is not zero, and then they also notify a MediaPagerFragment
 * parent through MediaImageListener.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.imageview.SMAZoomableImageView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

/**
 * This fragment displays an image
 */

public class MediaImageFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "MediaImageFragment";

    /**
     * Callback for a parent pager; on each handled click it receives the current isUIVisible
     * value.
     */
    public interface MediaImageListener {
        void onViewClicked(boolean isUIVisible);
    }

    /**
     * Set in onAttach only when the parent fragment's simple class name is MediaPagerFragment; it
     * stays null otherwise.
     */
    protected MediaImageListener mediaImageListener;

    protected View view;
    protected ViewControllerDescription viewController;
    protected ClassStyleDescription classStyleDescription;
    protected SMAZoomableImageView imgMediaView;
    protected ScrollView scrollView;
    protected TextView summaryTextView;

    protected FrameLayout backgroundLayout;

    protected boolean isUIVisible = false;

    /**
     * Index of a video tied to this image; -1 means none, and then a click opens the image viewer
     * instead of the video player.
     */
    protected int mediaVideoIdx = -1;
    private Media media = null;
    private String title = "";
    private boolean isMediaInPoi = false;
    /**
     * 0 means no media, and then initContentViews leaves the image and summary unset.
     */
    protected int mediaIdx = 0;
    /**
     * 0 is the standard mode; any other value hides the summary, limits zoom to 1 and turns on
     * click handling in onClick.
     */
    protected int displayType = 0;

    /**
     * Defaults used when the class style gives no value; a leading # marks a color, and setStyle
     * loads anything else as a drawable by name.
     */
    protected String BACKGROUND = "#000000";
    /**
     * Eight hex digits carry alpha first, as Color.parseColor reads #AARRGGBB.
     */
    protected String BACKGROUND_SUMMARY = "#55000000";
    protected String COLOR_TEXT_SUMMARY = "#FFFFFF";
    protected String FONT_TEXT_SUMMARY = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media_image, container, false);

        // Content has to be read before design, because initDesign depends on the displayType that
        // initContentViews sets.
        initContentViews();
        initDesign(this.getClass().getSimpleName());

        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle extras = getArguments();
        if(extras != null)
        {
            viewController = (ViewControllerDescription) extras.getSerializable("extra_view_controller");
            // -1 when the argument is absent.
            mediaVideoIdx = extras.getInt("extra_image_video", -1);
        }
        if (viewController != null){
            mediaIdx = (int) viewController.getDescription(resourceString(R.string.media_media_idx));

            // The title is read only together with a display type, so without a display type the
            // screens opened on click get an empty title.
            if (viewController.getDescription(getString(R.string.media_int_display_type)) != null) {
                displayType = (int) viewController.getDescription(getString(R.string.media_int_display_type));
                title = (String) viewController.getDescription(resourceString(R.string.default_title));
            }
            if (viewController.getDescription(resourceString(R.string.media_is_in_poi)) != null &&
                    (boolean)viewController.getDescription(resourceString(R.string.media_is_in_poi)))
                isMediaInPoi = true;
        }

        if(mediaIdx != 0) {
            Media media = AppContent.getInstance().getMedia(mediaIdx);

            imgMediaView = view.findViewById(R.id.media_image);
            ImageView zoomImageView = view.findViewById(R.id.zoom_image);

            // Inside a POI the zoomable view is hidden in favor of a fixed image whose click
            // always opens the full screen, with a zoom icon shown on top.
            if (isMediaInPoi) {
                imgMediaView.setVisibility(View.GONE);
                ImageView fixedImageView = view.findViewById(R.id.media_image_fixed);

                fixedImageView.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(media.filename, 3, assetManager)));
                fixedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onImageClicked();
                    }
                });
                fixedImageView.setVisibility(View.VISIBLE);

                zoomImageView.setImageDrawable(assetManager.getDrawable("picto_zoom.png"));
                zoomImageView.setVisibility(View.VISIBLE);
            }
            else {
                imgMediaView.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(media.filename, 3, assetManager)));
                // Standalone images can zoom up to 5x; for non-zero display types initDesign
                // lowers this to 1.
                imgMediaView.setMaxZoom(5f);
                imgMediaView.setOnClickListener(this);
            }

            // When a video exists, the play marker replaces the zoom icon.
            if(mediaVideoIdx != -1) {
                view.findViewById(R.id.play_video).setVisibility(View.VISIBLE);
                zoomImageView.setVisibility(View.GONE);
            }

            scrollView = view.findViewById(R.id.media_scroll_summary);
            summaryTextView = view.findViewById(R.id.media_summary);

            // A null or empty summary hides both the scroll container and the text.
            if (media.summary != null && !media.summary.equals("")) {
                // Tabs are stripped from the summary before it is rendered as HTML.
                media.summary = media.summary.replaceAll("\t", "");

                scrollView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.VISIBLE);

                summaryTextView.setText(Html.fromHtml(media.summary));

                summaryTextView.setOnClickListener(this);
            }
            else {
                scrollView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initDesign(String classBaseName) {
        // The style is looked up by the given simple name first, then by the fully qualified class
        // name.
        classStyleDescription = AppStructure.getInstance().getClassStyleDescription(classBaseName);

        if (classStyleDescription == null)
            classStyleDescription = AppStructure.getInstance().getClassStyleDescription(this.getClass().getName());

        if (classStyleDescription != null) {

            if (classStyleDescription.getDescription(resourceString(R.string.media_bkg)) != null)
                BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.media_bkg));

            if (classStyleDescription.getDescription(resourceString(R.string.media_bkg_summary)) != null)
                BACKGROUND_SUMMARY = (String) classStyleDescription.getDescription(resourceString(R.string.media_bkg_summary));

            // An empty font string is ignored, so the default typeface stays.
            if (classStyleDescription.getDescription(resourceString(R.string.media_font_text_summary)) != null &&
                    !classStyleDescription.getDescription(resourceString(R.string.media_font_text_summary)).equals(""))
                FONT_TEXT_SUMMARY = (String) classStyleDescription.getDescription(resourceString(R.string.media_font_text_summary));

            if (classStyleDescription.getDescription(resourceString(R.string.media_color_text_summary)) != null)
                COLOR_TEXT_SUMMARY = (String) classStyleDescription.getDescription(resourceString(R.string.media_color_text_summary));
        }

        // setStyle runs first in both branches and looks the summary views up again, so they exist
        // here even when initContentViews left them unset.
        if (displayType != 0) {
            setStyle();
            scrollView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.GONE);

            if (imgMediaView != null)
                imgMediaView.setMaxZoom(1f);

        } else {
            setStyle();
        }
    }

    private void setStyle() {
        // Views are looked up here instead of reused, so styling also works when no media was
        // loaded.
        backgroundLayout = view.findViewById(R.id.background);
        scrollView = view.findViewById(R.id.media_scroll_summary);

        summaryTextView = view.findViewById(R.id.media_summary);

        if (backgroundLayout != null) {

            // A value that starts with # is a color; any other value is loaded as a drawable asset
            // by name.
            if (BACKGROUND.startsWith("#"))
                backgroundLayout.setBackground(assetManager.getColorDrawable(BACKGROUND));
            else
                backgroundLayout.setBackground(assetManager.getDrawable(BACKGROUND));

        }

        if (scrollView != null) {
            if (BACKGROUND_SUMMARY.startsWith("#"))
                scrollView.setBackground(assetManager.getColorDrawable(BACKGROUND_SUMMARY));
            else
                scrollView.setBackground(assetManager.getDrawable(BACKGROUND_SUMMARY));
        }

        if (summaryTextView != null) {
            // COLOR_TEXT_SUMMARY must be a string that Color.parseColor accepts, otherwise it
            // throws IllegalArgumentException.
            summaryTextView.setTextColor(Color.parseColor(COLOR_TEXT_SUMMARY));
            if (!FONT_TEXT_SUMMARY.equals(""))
                summaryTextView.setTypeface(assetManager.getTypeFace(FONT_TEXT_SUMMARY));
        }
    }

    @Override
    public void onClick(View v) {
        // In display type 0, clicks on the zoomable image and on the summary do nothing.
        if (displayType != 0) {

            if (mediaImageListener != null) {
                // The listener is told about the click before navigation starts.
                mediaImageListener.onViewClicked(isUIVisible);
            }

            onImageClicked();
        }
    }

    private void onImageClicked() {
        // Without a video, the full-screen image viewer opens for mediaIdx; with one, the video
        // file name is built from its index, so index 12 gives media12.mp4.
        if(mediaVideoIdx == -1)
        {
            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getMediaImageViewController(getActivity().getApplicationContext(), title, mediaIdx));
        } else {
            ((MainActivity) requireActivity()).replaceFragment(StructureManager.getVideoViewController(getActivity(), title, "media" + mediaVideoIdx + ".mp4"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When hosted by a MediaPagerFragment, that parent fragment must implement
        // the callback interface. If not, it throws an exception
        if (getParentFragment() != null && getParentFragment().getClass().getSimpleName().equals("MediaPagerFragment")) {
            try {
                mediaImageListener = (MediaImageListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement MediaImageListener");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // Both portrait and landscape trigger a full recreate of the host activity.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getActivity().recreate();
        }
    }

}

/*
 * Holds one guide session: the context, asset manager, beacon region and index it was built with,
 * plus public colour, font and size fields that screens read for styling. The constructor runs two
 * passes over global singletons that must already be loaded. dispatchContent resolves each POI
 * media role to its Media object from AppContent. initDesign then replaces the style defaults with
 * any values that AppStructure gives for this class. Each pass returns without changes when its
 * singleton is null, which leaves the media links unset and the defaults in place.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.content.res.Resources;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.beacon.BeaconRegion;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * Data container for the application structure, content and other options.
 */
public class AppSession {
    /**
     * Used by resourceString to reach the resources, so it must be non-null before initDesign
     * runs.
     */
    public Context context;
    public SMAAssetManager assetManager;
    /**
     * The key that MainApp.getSession matches on.
     */
    public int idx;
    public BeaconRegion beaconRegion;

    /**
     * The constructor is package-private, and MainApp.getNewSession calls it only after loading
     * the structure and content singletons. The fields are assigned first because initDesign needs
     * context through resourceString.
     */
    AppSession(int idx, Context context, BeaconRegion beaconRegion, SMAAssetManager assetManager) {
        this.idx = idx;
        this.beaconRegion = beaconRegion;
        this.context = context;
        this.assetManager = assetManager;
        dispatchContent();
        initDesign();
    }

    /**
     * Links each POI media role to its Media by looking up media_idx in the current AppContent, so
     * later code can use mediaRole.media directly. Calling it again after AppContent is replaced
     * relinks the roles of the new content.
     */
    public void dispatchContent() {
        if (AppContent.getInstance() == null)
            return;
        for (POI poi : AppContent.getInstance().getPois())
            for (Media.MediaRole mediaRole : poi.medias_roles)
                mediaRole.media = AppContent.getInstance().getMedia(mediaRole.media_idx);
    }

    // region Update layout design
    // Default values
    public String COLOR_STATUS_BAR = "#CCCCCC";
    public String BACKGROUND_NAVBAR = "#FFFFFF";
    public String COLOR_TITLE = "#FFFFFF";
    public String COLOR_TINT_SELECTED = "#FFFFFF";
    public int TITLE_FONT_SIZE = 16;
    /**
     * Has no default, so it stays null unless the structure supplies the main icon tint key.
     */
    public String COLOR_TINT_ICON;
    public String FONT_TITLE = "";
    public String TEXT_FONT = "";
    /**
     * Starts at zero, and initDesign never changes it.
     */
    public Double FONT_SIZE_CORRECTOR = 0d;

    public String COLOR_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_BACKGROUND_DROP_DOWN_TITLE = "#FFFFFF";

    public String COLOR_DIVIDER_DROP_DOWN = "#555555";
    public String COLOR_DROP_DOWN_VALIDATE = "#555555";

    public String COLOR_SPINNER_ON_OFF = "#555555";

    /**
     * Colours are kept as strings; this default has eight hex digits, so it carries an alpha byte
     * as well as RGB.
     */
    public String BACKGROUND_DIALOG_BACKGROUND = "#99FFFFFF";
    public String COLOR_DIALOG_TEXT = "#555555";
    public String COLOR_DIALOG_BUTTON_TEXT = "#789789";
    public String COLOR_DIALOG_BUTTON_TEXT_SELECTED = "#ABCABC";
    public String COLOR_DIALOG_FINISHED_PROGRESS = "#ABCABC";
    public String COLOR_DIALOG_UNFINISHED_PROGRESS = "#CCCCCC";
    public String FONT_DIALOG_TEXT = "";

    /**
     * Read the app structure to set the various styles.
     */
    public void initDesign() {
        // Without a loaded structure, every style field keeps its default.
        if (AppStructure.getInstance() == null) return;

        // getClass() makes a subclass look up its own name, first the simple name and then,
        // failing that, the fully qualified name.
        ClassStyleDescription style = AppStructure.getInstance().getClassStyleDescription(getClass().getSimpleName());
        if (style == null) {
            // try to get a description from the full class name
            style = AppStructure.getInstance().getClassStyleDescription(getClass().getName());
        }

        // Each key name comes from a string resource. A field changes only when the description
        // holds a non-null value for that key, so a partial description overrides just the keys it
        // lists. Values are cast to String, so each must already be a string object.
        if (style != null) {
            // set the style only if a description is found in the json structure
            if (style.getDescription(resourceString(R.string.app_color_status_bar)) != null)
                COLOR_STATUS_BAR = (String) style.getDescription(resourceString(R.string.app_color_status_bar));

            if (style.getDescription(resourceString(R.string.app_bkg_nav_bar)) != null)
                BACKGROUND_NAVBAR = (String) style.getDescription(resourceString(R.string.app_bkg_nav_bar));

            if (style.getDescription(resourceString(R.string.app_color_title)) != null)
                COLOR_TITLE = (String) style.getDescription(resourceString(R.string.app_color_title));

            if (style.getDescription(resourceString(R.string.app_font_title)) != null)
                FONT_TITLE = (String) style.getDescription(resourceString(R.string.app_font_title));

            if (style.getDescription(resourceString(R.string.app_font_text)) != null)
                TEXT_FONT = (String) style.getDescription(resourceString(R.string.app_font_text));

            if (style.getDescription(resourceString(R.string.app_color_tint_selected_nav_bar_button)) != null)
                COLOR_TINT_SELECTED = (String) style.getDescription(resourceString(R.string.app_color_tint_selected_nav_bar_button));

            if (style.getDescription(resourceString(R.string.app_color_tint_main_icon)) != null)
                COLOR_TINT_ICON = (String) style.getDescription(resourceString(R.string.app_color_tint_main_icon));

            if (style.getDescription(resourceString(R.string.app_color_bkg_dialog)) != null)
                BACKGROUND_DIALOG_BACKGROUND = (String) style.getDescription(resourceString(R.string.app_color_bkg_dialog));

            if (style.getDescription(resourceString(R.string.app_color_dialog_text)) != null)
                COLOR_DIALOG_TEXT = (String) style.getDescription(resourceString(R.string.app_color_dialog_text));

            if (style.getDescription(resourceString(R.string.app_color_dialog_btn_text)) != null)
                COLOR_DIALOG_BUTTON_TEXT = (String) style.getDescription(resourceString(R.string.app_color_dialog_btn_text));

            if (style.getDescription(resourceString(R.string.app_color_dialog_btn_text_selected)) != null)
                COLOR_DIALOG_BUTTON_TEXT_SELECTED = (String) style.getDescription(resourceString(R.string.app_color_dialog_btn_text_selected));

            if (style.getDescription(resourceString(R.string.app_font_dialog_text)) != null)
                FONT_DIALOG_TEXT = (String) style.getDescription(resourceString(R.string.app_font_dialog_text));

            if (style.getDescription(resourceString(R.string.app_color_dialog_finished_progress)) != null)
                COLOR_DIALOG_FINISHED_PROGRESS = (String) style.getDescription(resourceString(R.string.app_color_dialog_finished_progress));

            if (style.getDescription(resourceString(R.string.app_color_dialog_unfinished_progress)) != null)
                COLOR_DIALOG_UNFINISHED_PROGRESS = (String) style.getDescription(resourceString(R.string.app_color_dialog_unfinished_progress));

            if (style.getDescription(resourceString(R.string.app_color_background_drop_down_title)) != null)
                COLOR_BACKGROUND_DROP_DOWN_TITLE = (String) style.getDescription(resourceString(R.string.app_color_background_drop_down_title));
            if (style.getDescription(resourceString(R.string.app_color_drop_down_title)) != null)
                COLOR_DROP_DOWN_TITLE = (String) style.getDescription(resourceString(R.string.app_color_drop_down_title));

            if (style.getDescription(resourceString(R.string.app_color_divider_drop_down)) != null)
                COLOR_DIVIDER_DROP_DOWN = (String) style.getDescription(resourceString(R.string.app_color_divider_drop_down));
            if (style.getDescription(resourceString(R.string.app_color_drop_down_validate)) != null)
                COLOR_DROP_DOWN_VALIDATE = (String) style.getDescription(resourceString(R.string.app_color_drop_down_validate));
            if (style.getDescription(resourceString(R.string.app_color_spinner_on_off)) != null)
                COLOR_SPINNER_ON_OFF = (String) style.getDescription(resourceString(R.string.app_color_spinner_on_off));

            // The title size must be stored as an Integer object, because it is cast and then
            // unboxed into an int field.
            if (style.getDescription(resourceString(R.string.app_title_font_size)) != null)
                TITLE_FONT_SIZE = (Integer) style.getDescription(resourceString(R.string.app_title_font_size));
        }
    }

    /**
     * Turns a resource id into its string value, or null when the id names a resource of another
     * type. Resources.getResourceTypeName throws NotFoundException for an id that does not exist.
     */
    protected String resourceString(int id) {
        Resources res = this.context.getResources();
        String type = res.getResourceTypeName(id);
        return (type.equals("string")) ? res.getString(id) : null;
    }
}

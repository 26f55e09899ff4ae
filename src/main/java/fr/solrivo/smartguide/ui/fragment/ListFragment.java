/*
 * Abstract base fragment that draws a configurable list or grid screen from a
 * ViewControllerDescription. onCreateView inflates the layout and then calls initContentViews,
 * initDesign and initListView in that order. initContentViews finds the description, either in the
 * arguments or, for the search action, built through StructureManager, and loads the subclass's
 * getDataView rows into the SMAListView. initDesign copies style overrides from the same
 * description into the protected fields, and initListView applies grid margins. Each bound row
 * goes through onBindView, which picks a bind method by the row's layout id; those methods read
 * the style fields. Search text (lastReference) and favorites mode (isFavoritesMode) feed
 * getDataView(reference) when the list reloads.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.TourChangedListener;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.FormattedHtmlText;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Abstract List fragment that can manage screens composed with list and search bar.
 * Sub class must implement filter and action management
 */
public abstract class ListFragment extends BaseFragment implements TourChangedListener {

    /**
     * ListView that content items
     */
    protected SMAListView listView;

    /**
     * Search field of the list
     */
    protected SearchView searchView;
    /**
     * Fragment main view
     */
    protected View view;
    /**
     * View with background screen image or color
     */
    protected View backgroundView;

    /**
     * Formats the html text of the subtitles
     */
    private FormattedHtmlText formattedHtmlText;

    /**
     * Screen data object
     */
    protected ViewControllerDescription viewController;
    /**
     * Save info to update the filtering data
     */
    protected boolean isFavoritesMode = false;
    /**
     * SAVE THE LAST FILTER
     */
    protected String lastReference = "";

    /**
     * FOR MAP
     */
    private MapFragment listmapFragment = null;
    /**
     * Container of the map row that is currently attached. bindMap's attach listener sets it and
     * its detach callback clears it. A MapFragment is created only while this is non-null and
     * listmapFragment is null.
     */
    private FragmentContainer mapContainer = null;

    /**
     * Number of column in the grid (1 = list view)
     */
    protected int nbColumns = 1;
    /**
     * Logger
     */
    private String TAG = "ListFragment";

    /** STYLE **/

    /**
     * Global Background
     **/
    protected String BACKGROUND_COLOR;
    /**
     * An empty or null value means no screen image. initDesign applies BACKGROUND_COLOR first and
     * this image afterwards, so when both are set the image replaces the color.
     */
    protected String BACKGROUND_IMAGE = "";

    /**
     * List global style (Default image name to load, Cell background color)
     **/
    protected String LIST_BACKGROUND_CELLS_IMAGE = "";
    /**
     * Used when no cell image is configured. setBackground builds the pressed color by putting
     * "#cc" in front of the text after "#", so the value must contain a "#". Example: "#f2f2f2"
     * gives the pressed color "#ccf2f2f2".
     */
    protected String LIST_BACKGROUND_CELLS_COLOR = "#f2f2f2";
    /**
     * Cell title style (color and size to force) and icon/vector to load
     **/
    protected String LIST_COLOR_TITLE = "#000000";
    /**
     * Null means the bind methods leave the layout's own subtitle color in place. The font fields
     * below follow the same rule.
     */
    protected String LIST_COLOR_SUBTITLE = null;
    protected String LIST_FONT_TITLE = null;
    protected String LIST_FONT_SUBTITLE = null;
    /**
     * Zero skips setTextSize, which takes sp. initDesign passes a configured value through
     * Utils.getCorrectedTitleFontSize before storing it.
     */
    protected int LIST_SIZE_TITLE = 15;
    /**
     * Zero skips setTextSize. A configured value is passed through
     * Utils.getCorrectedDefaultFontSize, which is a different helper from the one used for the
     * title.
     */
    protected int LIST_SIZE_SUBTITLE = 12;
    /**
     * Cell Icon
     **/
    protected String LIST_FILE_ICON = "icon_cellule.png";
    /**
     * Cell image style
     **/
    protected int IMAGE_SCALE_TYPE = 0;
    /**
     * Used by bindDefaultGrid as the image card's radius, passed to CardView.setRadius unchanged,
     * which takes pixels.
     */
    protected int IMAGE_CORNER_RADIUS = 0;
    /**
     * initListView and bindCard treat this as dp and convert it with Utils.dpToPx. bindDefaultGrid
     * uses it unconverted as pixel padding. initDesign sets it to 0 for cell type 2 when no margin
     * is configured.
     */
    protected int IMAGE_MARGIN = 10;
    protected int IMAGE_SIZE = 0;
    /**
     * Header List
     **/
    protected String LIST_HEADER_BACKGROUND= "#000000";
    protected int LIST_HEADER_SIZE = 20;
    /**
     * Parsed with Color.parseColor in bindHeader, so it must be a valid color string such as
     * "#ffffff".
     */
    protected String LIST_HEADER_TEXT_COLOR= "#ffffff";
    protected String LIST_HEADER_TEXT_FONT = null;
    protected int LIST_HEADER_TEXT_SIZE = 12;
    /**
     * Cell separator style
     **/
    protected String LIST_SEPARATOR_COLOR_ACTIVE = null;
    /**
     * A null or empty value leaves the separator's layout color unchanged.
     */
    protected String LIST_SEPARATOR_COLOR = null;
    /**
     * Lexique details
     **/
    protected String LIST_GLOSSARY_COLOR_CARD = "#ffffff";
    protected String LIST_GLOSSARY_COLOR_CARD_SELECTED = "#cccccc";
    /**
     * Pinterest : Card background if no image
     **/
    protected String PINTEREST_CARD_BACKGROUND = "#ffffff";
    /**
     * Cell separator view
     */
    protected int LIST_SEPARATOR_HEIGHT = -1;
    /**
     * With style 1, setSeparator applies LIST_SEPARATOR_COLOR and, unless LIST_SEPARATOR_HEIGHT is
     * -1, that height in raw pixels. Any other style makes the separator INVISIBLE, so it still
     * takes up its space.
     */
    protected int SEPARATOR_STYLE = 1;

    /**
     * Cell Background cells view when selected (if not null)
     */
    protected String BACKGROUND_SELECTED_COLOR = null;



    /**
     * On inflate view for fragment
     *
     * @param inflater           inflate
     * @param container          container
     * @param savedInstanceState state data
     * @return content view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(getLayout(), container, false);
        // Needs the inflated view, because it looks up the list and filter bar. It also sets
        // nbColumns, which initListView reads.
        initContentViews();
        // Runs after initContentViews. initDesign reads the arguments only while viewController is
        // still null, so a controller built for the search action is kept and not replaced.
        initDesign(this.getClass().getSimpleName());
        // Must come last, because it needs nbColumns from initContentViews and IMAGE_MARGIN from
        // initDesign.
        initListView();
        return view;
    }

    /**
     * Reload list with data
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows from getDataView on every resume, including the first one, so the list
        // shows the data as it is at that moment. The listener registration below is undone in
        // onPause.
        listView.reloadData(getDataView());

        // Tour changed Listener
        AppContent.getInstance().addTourChangedListener(this);
    }

    /**
     * Mirrors onResume: the embedded map fragment and the tour-changed registration both end here.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clearing the map fragment on pause makes bindMap create a new one the next time a map
        // row attaches.
        // It is also removed, so a recreated view does not restore it before its row exists.
        if (listmapFragment != null) getChildFragmentManager().beginTransaction().remove(listmapFragment).commitAllowingStateLoss();
        listmapFragment = null;

        // Tour changed Listener
        AppContent.getInstance().removeTourChangedListener(this);
    }

    /**
     * Init Content Views
     */
    @Override
    protected void initContentViews() {
        // Get Arguments
        Bundle args = getArguments();
        // Without arguments, viewController keeps whatever value it already had, which may be
        // null.
        if (args != null) {
            viewController = (ViewControllerDescription) args.getSerializable("extra_view_controller");
        }

        // Fallback used only when the arguments carry no controller and the app structure's
        // current action is "ListPOISearchFragment". The controller is then built from the
        // structure's tour indexes and title.
        if (viewController == null && AppStructure.getInstance().getAction().equals("ListPOISearchFragment")) {

            // Pass the list
            viewController = StructureManager.getListPOISearchViewController(getActivity(), AppStructure.getInstance().getToursIdx(), AppStructure.getInstance().getTitle(), 1);
        }
        // Build UserInterface as usual
        if (viewController != null) {
            // listView is assigned only in this branch. onResume and onTourChangedListener call
            // listView.reloadData directly, so they depend on a controller having been found here.
            listView = view.findViewById(R.id.list);
            // The configured column count, or 1 when absent. Example: 2 is passed to initData as
            // two columns, and it also turns on the grid margin in initListView and the
            // pressed-image darkening below.
            this.nbColumns = viewController.getDescription(resourceString(R.string.list_int_grid_column)) != null ? (int) viewController.getDescription(resourceString(R.string.list_int_grid_column)) : 1;

            // 1 - Init formatted html text for subtitle if needed
            formattedHtmlText = new FormattedHtmlText(requireActivity());

            // 2 - Init data
            List<SMADataView> dataView = getDataView();
            // The count shown in the filter bar. Each bind gets the count of the rows shown then,
            // which bindCard uses to find the last row.
            final int dataViewListSize = dataView.size();
            // The listener handles each bound row. It draws the row through onBindView and then
            // installs the row's click handler and, for grids, its touch handler.
            listView.initData(this.nbColumns, dataView, new SMAListListener() {

                @Override
                public void onBindViewHolder(final View itemView, final SMADataView dataView) {
                    // The adapter's current item count is read on each bind. Example: with 5 rows,
                    // bindCard treats position 4 as the last row.
                    ListFragment.this.onBindView(itemView, dataView, listView.getAdapter().getItemCount());
                    // Click listener
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Only rows with a non-null title are highlighted and reported to
                            // onItemClick. In either case the listener then removes itself, so the
                            // row ignores further taps until onBindViewHolder binds it again and
                            // sets a new listener.
                            if (dataView.getTitle() != null) {
                                // Set the selection color
                                if (ListFragment.this.BACKGROUND_SELECTED_COLOR != null)
                                    itemView.setBackgroundColor(Color.parseColor(ListFragment.this.BACKGROUND_SELECTED_COLOR));
                                else {
                                    // Falls back to the app's grey_light color when no selected
                                    // background color is configured.
                                    itemView.setBackgroundColor(v.getContext().getResources().getColor(R.color.grey_light));
                                }

                                // onItemSelected
                                ListFragment.this.onItemClick(dataView);
                            }
                            // Do not listen again
                            itemView.setOnClickListener(null);
                        }
                    });
                    // Darken the grid image while it is pressed
                    if (ListFragment.this.nbColumns > 1) {
                        // Installed only in grid mode, where each cell is mostly its image.
                        itemView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                ImageView image = v.findViewById(R.id.row_image);
                                // A cell without a row_image view ignores touch events here.
                                if (image != null) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // Semi-transparent black drawn with SRC_ATOP darkens
                                            // only the image's opaque pixels. ACTION_UP and
                                            // ACTION_CANCEL clear it.
                                            image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                            image.invalidate();
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            image.getDrawable().clearColorFilter();
                                            image.invalidate();
                                            // On release the filter is cleared and performClick
                                            // runs the click listener set above.
                                            v.performClick();
                                            break;
                                        case MotionEvent.ACTION_CANCEL:
                                            image.getDrawable().clearColorFilter();
                                            image.invalidate();
                                            break;
                                    }
                                }
                                // Returning false leaves the event to the view's normal touch
                                // handling as well.
                                return false;
                            }
                        });
                    }
                }
            });

            // Display the number of tours matching the selection
            if (AppContent.getInstance() != null && !AppContent.getInstance().getActiveTags().isEmpty()) {
                ((TextView) view.findViewById(R.id.filter_result_text)).setText(requireActivity().getResources().getQuantityString(R.plurals.MATCHING_RESULT, dataViewListSize, dataViewListSize));
            } else {
                // With no active tags the result count means nothing, so the bar is hidden.
                // onTourChangedListener shows it again when tags become active.
                view.findViewById(R.id.filter_bar).setVisibility(View.GONE);
            }
        } else {
            // Logged to both the Android log and SLF4J. listView stays unassigned in this case.
            Log.e(TAG, "Error initContentViews : No view controller in structure");
            LoggerFactory.getLogger(ListFragment.class).error("Error initContentViews : No view controller in structure");
        }
    }

    /**
     * Tour changed
     */
    @Override
    public void onTourChangedListener() {
        // A tour change rebuilds the rows from getDataView. The count below calls getDataView a
        // second time, so it reflects the same data.
        listView.reloadData(getDataView());

        // Display the number of tours matching the selection
        int dataViewListSize = getDataView().size();
        // Same rule as initContentViews, but the bar is also made VISIBLE, because an earlier call
        // may have hidden it.
        if (AppContent.getInstance() != null && !AppContent.getInstance().getActiveTags().isEmpty()) {
            view.findViewById(R.id.filter_bar).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.filter_result_text)).setText(requireActivity().getResources().getQuantityString(R.plurals.MATCHING_RESULT, dataViewListSize, dataViewListSize));
        } else {
            // Hidden again when the active tags become empty.
            view.findViewById(R.id.filter_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Init views design
     */
    @Override
    protected void initDesign(String className) {
        // Get Arguments
        Bundle args = getArguments();
        // Reads the arguments only if initContentViews left viewController null, which preserves a
        // controller built for the search action.
        if (args != null && this.viewController == null) {
            viewController = (ViewControllerDescription) args.getSerializable("extra_view_controller");
        }
        // Build UserInterface as usual
        if (this.viewController != null) {
            // Each style key overrides its default only when present. The casts assume integer
            // keys hold Integer values and text keys hold String values; any other type throws
            // ClassCastException.
            if (this.viewController.getDescription(resourceString(R.string.list_int_image_scale_type)) != null)
                IMAGE_SCALE_TYPE = (int) (this.viewController.getDescription(resourceString(R.string.list_int_image_scale_type)));
            if (this.viewController.getDescription(resourceString(R.string.list_int_image_radius)) != null)
                IMAGE_CORNER_RADIUS = (int) (this.viewController.getDescription(resourceString(R.string.list_int_image_radius)));
            // Margin precedence: an explicit margin wins; otherwise cell type 2, which
            // getCellLayout maps to list_row_card, gives 0; otherwise the default of 10 stays.
            if (this.viewController.getDescription(resourceString(R.string.list_int_image_margin)) != null)
                IMAGE_MARGIN = (int) (this.viewController.getDescription(resourceString(R.string.list_int_image_margin)));
            else if (this.viewController.getDescription(resourceString(R.string.list_cell_type)) != null && (int) (this.viewController.getDescription(resourceString(R.string.list_cell_type))) == 2) {
                IMAGE_MARGIN = 0;
            }
            if (this.viewController.getDescription(resourceString(R.string.list_int_image_size)) != null)
                IMAGE_SIZE = (int) (this.viewController.getDescription(resourceString(R.string.list_int_image_size)));

            // A non-empty cell image name makes setBackground use images instead of
            // LIST_BACKGROUND_CELLS_COLOR.
            if (this.viewController.getDescription(resourceString(R.string.list_bkg_cell_image)) != null)
                LIST_BACKGROUND_CELLS_IMAGE = (String) this.viewController.getDescription(resourceString(R.string.list_bkg_cell_image));
            // Must keep a "#" prefix, because setBackground splits on it to build the pressed
            // color.
            if (this.viewController.getDescription(resourceString(R.string.list_bkg_cell_color)) != null)
                LIST_BACKGROUND_CELLS_COLOR = (String) this.viewController.getDescription(resourceString(R.string.list_bkg_cell_color));

            // Lexique
            if (this.viewController.getDescription(resourceString(R.string.list_color_card_bkg)) != null)
                LIST_GLOSSARY_COLOR_CARD = (String) this.viewController.getDescription(resourceString(R.string.list_color_card_bkg));

            if (this.viewController.getDescription(resourceString(R.string.list_color_card_selected_bkg)) != null)
                LIST_GLOSSARY_COLOR_CARD_SELECTED = (String) this.viewController.getDescription(resourceString(R.string.list_color_card_selected_bkg));


            // Title and subtitle
            if (this.viewController.getDescription(resourceString(R.string.list_color_cell_title)) != null)
                LIST_COLOR_TITLE = (String) this.viewController.getDescription(resourceString(R.string.list_color_cell_title));

            // Left null when absent, so subtitles keep the layout's color.
            if (this.viewController.getDescription(resourceString(R.string.list_color_cell_subtitle)) != null)
                LIST_COLOR_SUBTITLE = (String) this.viewController.getDescription(resourceString(R.string.list_color_cell_subtitle));

            if (this.viewController.getDescription(resourceString(R.string.list_font_cell_title)) != null)
                LIST_FONT_TITLE = (String) this.viewController.getDescription(resourceString(R.string.list_font_cell_title));

            if (this.viewController.getDescription(resourceString(R.string.list_font_cell_subtitle)) != null)
                LIST_FONT_SUBTITLE = (String) this.viewController.getDescription(resourceString(R.string.list_font_cell_subtitle));

            // The configured title size is normalized through Utils.getCorrectedTitleFontSize
            // before the bind methods use it as sp.
            if (this.viewController.getDescription(resourceString(R.string.list_size_cell_title)) != null) {
                LIST_SIZE_TITLE = (int) this.viewController.getDescription(resourceString(R.string.list_size_cell_title));
                LIST_SIZE_TITLE = Utils.getCorrectedTitleFontSize(LIST_SIZE_TITLE);
            }

            // Subtitles are normalized with Utils.getCorrectedDefaultFontSize instead of the title
            // helper.
            if (this.viewController.getDescription(resourceString(R.string.list_size_cell_subtitle)) != null) {
                LIST_SIZE_SUBTITLE = (int) this.viewController.getDescription(resourceString(R.string.list_size_cell_subtitle));
                LIST_SIZE_SUBTITLE = Utils.getCorrectedDefaultFontSize(LIST_SIZE_SUBTITLE);
            }

            // Header List
            if (this.viewController.getDescription(resourceString(R.string.list_bkg_header)) != null)
                LIST_HEADER_BACKGROUND = (String) this.viewController.getDescription(resourceString(R.string.list_bkg_header));
            // Parsed later with Color.parseColor in bindHeader.
            if (this.viewController.getDescription(resourceString(R.string.list_color_header_text)) != null)
                LIST_HEADER_TEXT_COLOR = (String) this.viewController.getDescription(resourceString(R.string.list_color_header_text));
            // A font name resolved later through assetManager.getTypeFace.
            if (this.viewController.getDescription(resourceString(R.string.list_font_header_text)) != null)
                LIST_HEADER_TEXT_FONT = (String) this.viewController.getDescription(resourceString(R.string.list_font_header_text));
            // Unlike the cell title and subtitle sizes, the header text size is stored without
            // correction.
            if (this.viewController.getDescription(resourceString(R.string.list_size_header_text)) != null)
                LIST_HEADER_TEXT_SIZE = (int) this.viewController.getDescription(resourceString(R.string.list_size_header_text));
            // The configured header height replaces the default of 20.
            if (this.viewController.getDescription(resourceString(R.string.list_size_header)) != null)
                LIST_HEADER_SIZE = (int) this.viewController.getDescription(resourceString(R.string.list_size_header));

            // Replaces the default cell icon file. Its "_selected" variant is derived from this
            // name at bind time.
            if (this.viewController.getDescription(resourceString(R.string.list_file_cell_icon)) != null)
                LIST_FILE_ICON = (String) this.viewController.getDescription(resourceString(R.string.list_file_cell_icon));


            // Background
            backgroundView = view.findViewById(R.id.background);


            // An image name from the description replaces the empty default.
            if (this.viewController.getDescription(resourceString(R.string.list_background_image)) != null) {
                BACKGROUND_IMAGE = (String) this.viewController.getDescription(resourceString(R.string.list_background_image));
            }
            if (this.viewController.getDescription(resourceString(R.string.list_background_color)) != null) {
                BACKGROUND_COLOR = (String) this.viewController.getDescription(resourceString(R.string.list_background_color));
            }
            // The color is set first, so a configured image set next replaces it as the
            // background.
            if (BACKGROUND_COLOR != null) {
                backgroundView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }
            if (BACKGROUND_IMAGE != null && !BACKGROUND_IMAGE.equals("")) {
                backgroundView.setBackground(assetManager.getDrawable(BACKGROUND_IMAGE));
            }

            // Pinterest background
            if (this.viewController.getDescription(resourceString(R.string.list_color_pinterest_card_background)) != null) {
                // Used by bindPinterestList as the card color; it shows when a row has no image.
                PINTEREST_CARD_BACKGROUND = (String) this.viewController.getDescription(resourceString(R.string.list_color_pinterest_card_background));
            }

            // Separator style
            if (this.viewController.getDescription(resourceString(R.string.list_separator_color)) != null) {
                // Applied by setSeparator only when SEPARATOR_STYLE is 1.
                LIST_SEPARATOR_COLOR = (String) this.viewController.getDescription(resourceString(R.string.list_separator_color));
            }
            if (this.viewController.getDescription(resourceString(R.string.list_separator_color_active)) != null) {
                LIST_SEPARATOR_COLOR_ACTIVE = (String) this.viewController.getDescription(resourceString(R.string.list_separator_color_active));
            }

            // The value is parsed from its toString form, so both a number and numeric text work.
            // Example: "2" gives 2. Non-numeric text keeps -1 and is only logged at debug level.
            if (this.viewController.getDescription(resourceString(R.string.list_separator_height)) != null) {
                try {
                    LIST_SEPARATOR_HEIGHT = Integer.parseInt(this.viewController.getDescription(resourceString(R.string.list_separator_height)).toString());
                } catch (NumberFormatException nfe) {
                    Log.d(TAG, "Structure : separatorHeight is not an integer ( " + nfe + " )");
                }
            }
            if (this.viewController.getDescription(resourceString(R.string.list_separator_style)) != null) {
                // The value is cast directly to int, so it must be stored as an Integer.
                SEPARATOR_STYLE = (int) (this.viewController.getDescription(resourceString(R.string.list_separator_style)));
            }
            if (this.viewController.getDescription(resourceString(R.string.list_selected_background_color)) != null) {
                // Read at click time by the row click listener. Null selects the grey_light
                // fallback.
                BACKGROUND_SELECTED_COLOR = (String) this.viewController.getDescription(resourceString(R.string.list_selected_background_color));
            }
        } else {
            // Without a controller, every style field keeps its default and backgroundView stays
            // unassigned.
            Log.e(TAG, "Error initDesign : No view controller in structure");
            LoggerFactory.getLogger(ListFragment.class).error("Error initDesign : No view controller in structure");
        }
    }


    /**
     * Configure image view cell list
     */
    private void initListView() {

        // Grid mode adds half of IMAGE_MARGIN, in dp, on the left and right of the list. Example:
        // 10 dp gives 5 dp on each side.
        if (this.nbColumns > 1) {
            // The cast requires the list's parent to supply margin layout params.
            ViewGroup.MarginLayoutParams sp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            sp.setMargins(Utils.dpToPx(requireActivity(), IMAGE_MARGIN) / 2, 0, Utils.dpToPx(requireActivity(), IMAGE_MARGIN) / 2, 0);
            listView.setLayoutParams(sp);
        }
    }


    /**
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    public void onBindView(final View view, SMADataView dataView, int size) {
        try {
            // The row's resourceViewIdx selects the binder. list_row_simple shares bindMenu. Any
            // unmatched id, including list_main_default_no_margin_image that getCellLayout returns
            // for type 6, falls back to bindDefault.
            if (dataView.resourceViewIdx == R.layout.list_row_header) {
                bindHeader(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_default) {
                bindDefault(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_card) {
                bindCard(view, dataView, size);
            } else if (dataView.resourceViewIdx == R.layout.list_row_menu || dataView.resourceViewIdx == R.layout.list_row_simple) {
                bindMenu(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_card_lexique) {
                bindLexique(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_grid_default) {
                bindDefaultGrid(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_no_image) {
                bindNoImage(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_pinterest) {
                bindPinterestList(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_keypad_filter) {
                bindKeypadFilter(view);
            } else if (dataView.resourceViewIdx == R.layout.list_row_search) {
                bindSearch(view);
            } else if (dataView.resourceViewIdx == R.layout.list_row_map) {
                bindMap(view, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_poi_related) {
                bindRelatedPoi(view, dataView);
            } else {
                bindDefault(view, dataView);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while binding, for example during image loading, is caught. The
            // row is left as far as it got, and System.gc requests a collection.
            e.printStackTrace();
            System.gc();
        }
    }

    /**
     * Get fragment layout
     *
     * @return layout int ref
     */
    @LayoutRes
    protected int getLayout() {
        // Subclasses may override this. Whatever layout is used must contain the ids this class
        // looks up: list, filter_bar, filter_result_text, background and coordinator_layout.
        return R.layout.fragment_list;
    }

    /**
     * Get fragment layout
     *
     * @param cellType Cell View Layout to inflate
     * @return layout int ref
     */

    @LayoutRes
    protected int getCellLayout(int cellType) {
        // Maps the description's cell type codes to row layouts. Example: 2 gives list_row_card
        // and 101 gives list_grid_default. Any unlisted code, such as 13, gives list_row_default.
        int id;
        switch (cellType) {
            case 0:
                id = R.layout.list_row_header;
                break;
            case 1:
                id = R.layout.list_row_default;
                break;
            case 2:
                id = R.layout.list_row_card;
                break;
            case 3:
                id = R.layout.list_row_menu;
                break;
            case 4:
                id = R.layout.list_row_card_lexique;
                break;
            case 5:
                id = R.layout.list_row_no_image;
                break;
            case 6:
                id = R.layout.list_main_default_no_margin_image;
                break;
            case 7:
                id = R.layout.list_row_pinterest;
                break;
            case 8:
                id = R.layout.list_row_keypad_filter;
                break;
            case 9:
                id = R.layout.list_row_search;
                break;
            case 10:
                id = R.layout.list_row_map;
                break;
            case 11:
                id = R.layout.list_row_poi_related;
                break;
            case 12:
                id = R.layout.list_row_simple;
                break;
            case 101:
                id = R.layout.list_grid_default;
                break;
            default:
                id = R.layout.list_row_default;
                break;
        }
        return id;
    }

    /**
     * Kotlin feature kotlinAdapter facility
     *
     * @return sma data view
     */
    public abstract List<SMADataView> getDataView();

    /**
     * Kotlin feature kotlinAdapter facility
     *
     * @param reference filter reference
     * @return sma data view
     */
    public abstract List<SMADataView> getDataView(String reference);

    /**
     * Click on item in the list
     *
     * @param dataView kotlinAdapter data view
     */
    public abstract void onItemClick(SMADataView dataView);


    /**
     * SET CUSTOM OR DEFAULT BACKGROUND FOR EACH CELL
     **/
    private void setBackground(Object tourIdx, Object poiIdx, LinearLayout cellBg) {
        // Image mode applies when a cell background image name is set; otherwise the else branch
        // builds a two-color background from LIST_BACKGROUND_CELLS_COLOR.
        if (LIST_BACKGROUND_CELLS_IMAGE != null && !LIST_BACKGROUND_CELLS_IMAGE.equals("")) { // check cell background image/vector
            if (LIST_BACKGROUND_CELLS_IMAGE.startsWith("#")) {
            } // Should not happen ??
            else {
                String pressed_img, unpressed_img;
                String img = LIST_BACKGROUND_CELLS_IMAGE;
                // Only the text before the first dot is kept. Example: "cell_bg.png" becomes
                // "cell_bg".
                if (img.endsWith(".png")) {
                    img = img.split("\\.")[0];
                }
                // Lookup order is tour and POI, then POI, then tour, then the base name. Example:
                // "cell" with tourIdx 2 and poiIdx 5 tries "cell_tour2_poi5.png", then
                // "cell_poi5.png", then "cell_tour2.png", and otherwise uses "cell.png". The casts
                // need both values to be Integer.
                if (tourIdx != null && poiIdx != null) {
                    String img_suffix = "_tour" + (int) tourIdx;
                    String img_suffix2 = "_poi" + (int) poiIdx;

                    // Whether a variant exists is tested by getInputStream returning non-null.
                    // Only the normal image is tested; its "_active" counterpart is assumed to
                    // follow the same name.
                    if (assetManager.getInputStream(img+img_suffix+img_suffix2+".png") != null) {
                        unpressed_img = img+img_suffix+img_suffix2+".png";
                        pressed_img = img+img_suffix+img_suffix2+"_active.png";
                    }
                    else if (assetManager.getInputStream(img+img_suffix2+".png") != null) {
                        unpressed_img = img+img_suffix2+".png";
                        pressed_img = img+img_suffix2+"_active.png";
                    }
                    else if (assetManager.getInputStream(img+img_suffix+".png") != null) {
                        unpressed_img = img+img_suffix+".png";
                        pressed_img = img+img_suffix+"_active.png";
                    } else {
                        unpressed_img = img+".png";
                        pressed_img = img+"_active.png";
                    }

                } else {
                    unpressed_img = img+".png";
                    pressed_img = img+"_active.png";
                }

                // The pressed and normal names are handed to the asset manager's state-list
                // builder.
                cellBg.setBackground(assetManager.getStateListDrawable().pressed(pressed_img).inverse(unpressed_img));
            }
        } else {
            // Example: "#f2f2f2" splits to "f2f2f2" and gives the pressed color "#ccf2f2f2".
            String defaultColor = LIST_BACKGROUND_CELLS_COLOR;
            String selectedColor = "#cc" + defaultColor.split("#")[1];
            //noinspection deprecation
            cellBg.setBackground(assetManager.getStateListDrawable().pressed(selectedColor).inverse(defaultColor));
        }
    }


    /** CELL TYPE MANAGEMENT  **/

    /**
     * Default header kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindHeader(final View view, SMADataView dataView) {
        // Container background
        LinearLayout container = view.findViewById(R.id.row_container);

        // A value starting with "#" becomes a color drawable; anything else is treated as an asset
        // image name.
        if (LIST_HEADER_BACKGROUND != null) {
            if (LIST_HEADER_BACKGROUND.startsWith("#")) {
                //noinspection deprecation
                container.setBackground(assetManager.getColorDrawable(LIST_HEADER_BACKGROUND));
            } else {
                //noinspection deprecation
                container.setBackground(assetManager.getDrawable(LIST_HEADER_BACKGROUND));
            }
        }

        // Configure image view
        TextView rowTitle = view.findViewById(R.id.row_title);

        // The header title is set as plain text, unlike cell titles, which are parsed as HTML.
        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(dataView.getTitle());
            }
            if (LIST_HEADER_TEXT_FONT != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_HEADER_TEXT_FONT));
            }
            if (LIST_HEADER_TEXT_COLOR != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_HEADER_TEXT_COLOR));
            }
            // A size of 0 keeps the layout's text size.
            if (LIST_HEADER_TEXT_SIZE != 0) {
                rowTitle.setTextSize(LIST_HEADER_TEXT_SIZE);
            }
        }
        if (LIST_HEADER_SIZE != 0) {
            Utils.dpToPx(getActivity(), LIST_HEADER_SIZE);
        }
        view.setClickable(false);
        view.setEnabled(false);
    }

    /**
     * Default cell kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindDefault(final View view, SMADataView dataView) {

        // Cell background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // setBackground receives the row's "tourIdx" and "idx" values, which select per-tour and
        // per-POI background variants.
        if (cell != null) {
            setBackground(dataView.get("tourIdx"),dataView.get("idx"), cell);
        }

        // Related ?
        if (dataView.getInt("isRelated") == 1) {
            // Rows marked isRelated = 1 get a 30 dp left indent and 10 dp on the other sides, the
            // same padding bindRelatedPoi always applies.
            int padding = Utils.dpToPx(cell.getContext(), 10);
            cell.setPadding(Utils.dpToPx(cell.getContext(), 30), padding, padding, padding);
        }
        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);

        CardView rowImageCard = view.findViewById(R.id.image_card);
        // The image and its card are shown or hidden together, so a row without an image has no
        // empty card.
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            rowImage.setVisibility(View.VISIBLE);
            rowImageCard.setVisibility(View.VISIBLE);
            setImageScaleType(rowImage);
            // Strings starting with "http" are loaded by Glide from the network. Any other name is
            // first resolved through Utils.getImageNameToLoad, and the resulting drawable is given
            // to Glide.
            if (dataView.getImage().startsWith("http")) {
                Glide.with(requireActivity()).load(dataView.getImage()).into(rowImage);
            } else {
                SMADrawable rowImageRef = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 1, assetManager));
                //noinspection deprecation

                Glide.with(requireActivity()).load(rowImageRef).into(rowImage);
            }
        } else {
            rowImage.setVisibility(View.GONE);
            rowImageCard.setVisibility(View.GONE);
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                // Titles go through Html.fromHtml, so HTML markup in the title is rendered.
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_SIZE_TITLE != 0) {
                rowTitle.setTextSize(LIST_SIZE_TITLE);
            }
        }

        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        if (rowSubtitle != null) {
            if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
                rowSubtitle.setVisibility(View.VISIBLE);
                // Replaces the two-character text backslash-n with the system line separator
                // before formatting. Example: "A\nB" with a literal backslash shows as two lines.
                String formattedHtmlTextSubtitle = dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"));
                rowSubtitle.setText(formattedHtmlText.getFormattedHtmlText(formattedHtmlTextSubtitle));

                if (LIST_FONT_SUBTITLE != null) {
                    rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
                }
                if (LIST_SIZE_SUBTITLE != 0) {
                    rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
                }
                if (LIST_COLOR_SUBTITLE != null) {
                    rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
                }
            } else {
                rowSubtitle.setVisibility(View.GONE);
            }
        }

        // Configure icon view
        ImageView rowIcon = view.findViewById(R.id.row_icon);

        // The pressed icon name is the text before the first dot plus "_selected.png". Example:
        // "icon_cellule.png" gives "icon_cellule_selected.png". A state list is used only if that
        // asset exists; otherwise the plain icon is shown.
        if (LIST_FILE_ICON != null) {
            String icon_selected = LIST_FILE_ICON.split("\\.")[0] + "_selected.png";
            if (assetManager.getInputStream(icon_selected) != null) {
                rowIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(icon_selected).inverse(LIST_FILE_ICON));
            } else {
                //noinspection deprecation
                rowIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
            }
        }

        // List cell separator
        setSeparator(view);


        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        // Only the first tag picks the overlay, loaded as "cover_image_tag_<tag>.png". A null or
        // empty tag array leaves the tag image untouched.
        String[] tags = (String[])dataView.get("TAGS");
        if (tags != null && tags.length >= 1) {
            if (rowTagImage != null) {
                rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
            }
        }

        // Configure favorite image
        ImageView poi_button_favorite = view.findViewById(R.id.poi_button_favorite);
        if (poi_button_favorite != null) {
            // Favorites are keyed as "id:" plus the row id. A favorite shows the bookmark icon;
            // otherwise the button is hidden.
            if (Favorites.isPoiFavorite(getActivity(), "id:" + dataView.getId())) {
                poi_button_favorite.setImageDrawable(assetManager.getDrawable("player_bookmark_selected.png"));
                poi_button_favorite.setVisibility(View.VISIBLE);
            } else {
                poi_button_favorite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default cell kotlinAdapter WITHOUT MARGIN for the image
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindNoImage(final View view, SMADataView dataView) {
        // Cell's background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // Same steps as bindDefault without the image, the related-row indent and the favorite
        // marker.
        if (cell != null) {
            setBackground(dataView.get("tourIdx"),dataView.get("idx"), cell);
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
            if (LIST_SIZE_TITLE != 0) {
                rowTitle.setTextSize(LIST_SIZE_TITLE);
            }
        }

        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        if (rowSubtitle != null) {
            if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
                rowSubtitle.setVisibility(View.VISIBLE);
                // Same backslash-n conversion and FormattedHtmlText formatting as in bindDefault.
                String formattedHtmlTextSubtitle = dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"));
                rowSubtitle.setText(formattedHtmlText.getFormattedHtmlText(formattedHtmlTextSubtitle));

                if (LIST_FONT_SUBTITLE != null) {
                    rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
                }
                if (LIST_COLOR_SUBTITLE != null) {
                    rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
                }
                if (LIST_SIZE_SUBTITLE != 0) {
                    rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
                }

            } else {
                rowSubtitle.setVisibility(View.GONE);
            }
        }

        // Configure icon view
        ImageView rowIcon = view.findViewById(R.id.row_icon);
        if (LIST_FILE_ICON != null) {
            String icon_selected = LIST_FILE_ICON.split("\\.")[0] + "_selected.png";
            if (assetManager.getInputStream(icon_selected) != null) {
                rowIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(icon_selected).inverse(LIST_FILE_ICON));
            } else {
                //noinspection deprecation
                rowIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
            }
        }

        // List cell separator
        setSeparator(view);

        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        String[] tags = (String[])dataView.get("TAGS");
        // As in bindDefault, only the first tag selects the overlay image.
        if (tags.length >= 1) {
            if (rowTagImage != null) {
                rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
            }
        }
    }

    /**
     * CARD CELL kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindCard(final View view, SMADataView dataView, int size) {
        // Cell's background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // Card rows also get the tour and POI background variants from setBackground.
        if (cell != null) {
            setBackground(dataView.get("tourIdx"),dataView.get("idx"), cell);
        }

        // Last cell in Ariane.
        CardView card = view.findViewById(R.id.card);
        if (card != null) {
            // The last row, where position equals size - 1, gets new RelativeLayout params with a
            // 10 dp margin on every side. This replaces the card's layout params and assumes its
            // parent is a RelativeLayout.
            if (dataView.getInt("position") == (size - 1)) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int dp = Utils.dpToPx(requireActivity(), 10);
                rp.setMargins(dp, dp, dp, dp);
                card.setLayoutParams(rp);
            }
        }

        // Configure image view
        final ImageView vImage = view.findViewById(R.id.row_image);
        // The draw listener of the row's previous bind is removed: from the list's window once the row
        // was shown there, else from the row.
        ViewTreeObserver.OnDrawListener previousListener = (ViewTreeObserver.OnDrawListener) vImage.getTag(R.id.row_image);
        // Without this removal, a recycled row would keep running the square-sizing listener of
        // every earlier bind, each tied to that bind's data.
        if (previousListener != null) {
            vImage.getViewTreeObserver().removeOnDrawListener(previousListener);
            listView.getViewTreeObserver().removeOnDrawListener(previousListener);
        }

        // An empty or null image hides the image view. The margin code below still runs in both
        // cases.
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            setImageScaleType(vImage);

            if (dataView.getImage().startsWith("http")) {
                Glide.with(requireActivity()).load(dataView.getImage()).into(vImage);
            } else {
                SMADrawable image = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 1, assetManager));
                //noinspection deprecation
                Glide.with(requireActivity()).load(image).into(vImage);
                // The square format (CARD_CELL_IMAGE_FORMAT == 1) sets height equal to width on
                // every draw. It is installed only for local images, not for "http" ones, and kept
                // in the image's tag for the next bind.
                ViewTreeObserver.OnDrawListener squareListener = new ViewTreeObserver.OnDrawListener() {

                    @Override
                    public void onDraw() {
                        // Square cell
                        if (dataView.get("CARD_CELL_IMAGE_FORMAT") != null && (Integer) dataView.get("CARD_CELL_IMAGE_FORMAT") == 1) {
                            // Example: a measured width of 300 px sets both height and width in
                            // the params to 300. Only the params fields are changed; requestLayout
                            // is not called here.
                            vImage.getLayoutParams().height = vImage.getWidth();
                            vImage.getLayoutParams().width = vImage.getWidth();
                        }
                    }
                };
                // The listener is stored under the row_image id so the next bind of this view
                // finds and removes it.
                vImage.setTag(R.id.row_image, squareListener);
                vImage.getViewTreeObserver().addOnDrawListener(squareListener);
            }
        } else {
            vImage.setVisibility(View.GONE);
        }
        // The cast requires margin layout params on the image. With IMAGE_MARGIN 0 the existing
        // margins stay as they are.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vImage.getLayoutParams();
        if (IMAGE_MARGIN != 0) {
            // IMAGE_MARGIN is converted from dp. Example: 10 becomes dpToPx(10), applied to all
            // four sides.
            int mDP = Utils.dpToPx(requireActivity(), IMAGE_MARGIN);
            layoutParams.setMargins(mDP, mDP, mDP, mDP);
        }
        vImage.setLayoutParams(layoutParams);

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
            if (LIST_SIZE_TITLE != 0) {
                rowTitle.setTextSize(LIST_SIZE_TITLE);
            }
        }

        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        if (rowSubtitle != null) {
            if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
                rowSubtitle.setVisibility(View.VISIBLE);
                String formattedHtmlTextSubtitle = dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"));
                rowSubtitle.setText(formattedHtmlText.getFormattedHtmlText(formattedHtmlTextSubtitle));
                if (LIST_FONT_SUBTITLE != null) {
                    rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
                }
                if (LIST_COLOR_SUBTITLE != null) {
                    rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
                }
                if (LIST_SIZE_SUBTITLE != 0) {
                    rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
                }
            } else {
                rowSubtitle.setVisibility(View.GONE);
            }
        }

        // Configure icon view
        ImageView rowIcon = view.findViewById(R.id.row_icon);

        if (LIST_FILE_ICON != null) {
            String icon_selected = LIST_FILE_ICON.split("\\.")[0] + "_selected.png";
            if (assetManager.getInputStream(icon_selected) != null) {
                rowIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(icon_selected).inverse(LIST_FILE_ICON));
            } else {
                //noinspection deprecation
                rowIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
            }
        }

        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        String[] tags = (String[])dataView.get("TAGS");
        // Only the first tag selects the overlay image.
        if (tags.length >= 1) {
            if (rowTagImage != null) {
                rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
            }
        }
    }

    /**
     * MENU CELL kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindMenu(final View view, SMADataView dataView) {
        // Cell's background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // Menu and simple rows get the same tour and POI background variants as the other cell
        // types.
        if (cell != null) {
            setBackground(dataView.get("tourIdx"),dataView.get("idx"), cell);
        }

        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);

        // Menu images are loaded directly through assetManager.getDrawable, without Glide, URL
        // handling or Utils.getImageNameToLoad.
        if (rowImage != null) {
            if (dataView.getImage() != null && !dataView.getImage().equals("")) {
                rowImage.setVisibility(View.VISIBLE);
                setImageScaleType(rowImage);
                //noinspection deprecation
                rowImage.setImageDrawable(assetManager.getDrawable(dataView.getImage()));
            } else {
                rowImage.setVisibility(View.GONE);
            }
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        // Menu titles get font and color but no size override, so the layout's text size stays.
        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
        }

        // Configure icon view
        ImageView rowIcon = view.findViewById(R.id.row_icon);

        if (rowIcon != null) {
            // The icon comes from the row's own data, not from LIST_FILE_ICON. An empty or missing
            // icon hides the view.
            if (dataView.getIcon() != null && !dataView.getIcon().equals("")) {
                rowIcon.setVisibility(View.VISIBLE);
                //noinspection deprecation
                rowIcon.setImageDrawable(assetManager.getDrawable(dataView.getIcon()));
            } else {
                rowIcon.setVisibility(View.GONE);
            }
        }

        // List cell separator
        setSeparator(view);

        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        // The tag image is only looked up when the layout has a row_tag_image view.
        if (rowTagImage != null) {
            String[] tags = (String[])dataView.get("TAGS");
            if (tags.length >= 1) {
                rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
            }
        }
    }

    /**
     * LEXICON CELL kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindLexique(final View view, SMADataView dataView) {
        // Cell's background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // The background is a plain color drawable from LIST_GLOSSARY_COLOR_CARD, not the
        // state-list background that setBackground builds.
        if (cell != null) {
            //noinspection deprecation
            cell.setBackground(assetManager.getColorDrawable(this.LIST_GLOSSARY_COLOR_CARD));
        }

        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);

        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            rowImage.setVisibility(View.VISIBLE);
            setImageScaleType(rowImage);
            if (dataView.getImage().startsWith("http")) {
                Glide.with(requireActivity()).load(dataView.getImage()).into(rowImage);
            } else {
                // The second argument here is 0, where the default and card rows pass 1 and the
                // grid and card-list rows pass 2.
                SMADrawable image = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager));
                //noinspection deprecation
                Glide.with(requireActivity()).load(image).into(rowImage);
            }
        } else {
            rowImage.setVisibility(View.GONE);
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        // Like menu rows, lexicon titles keep the layout's text size.
        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
        }

        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        if (rowSubtitle != null) {
            if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
                rowSubtitle.setVisibility(View.VISIBLE);
                String formattedHtmlTextSubtitle = dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"));
                rowSubtitle.setText(formattedHtmlText.getFormattedHtmlText(formattedHtmlTextSubtitle));
                if (LIST_FONT_SUBTITLE != null) {
                    rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
                }
                if (LIST_COLOR_SUBTITLE != null) {
                    rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
                }
                if (LIST_SIZE_SUBTITLE != 0) {
                    rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
                }
            } else {
                rowSubtitle.setVisibility(View.GONE);
            }
        }

        // List cell separator
        setSeparator(view);

        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        String[] tags = (String[])dataView.get("TAGS");
        if (tags.length >= 1) {
            if (rowTagImage != null) {
                rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
            }
        }
    }

    /**
     * GRID CELL kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindDefaultGrid(final View view, SMADataView dataView) {
        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);
        // Grid cells show only the image, with no title, subtitle, icon or separator.
        CardView rowImageCard = view.findViewById(R.id.image_card);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {

            rowImage.setVisibility(View.VISIBLE);
            setImageScaleType(rowImage);
            // The image card's radius comes from IMAGE_CORNER_RADIUS, in pixels.
            rowImageCard.setRadius(IMAGE_CORNER_RADIUS);
            LinearLayout gridLayout = view.findViewById(R.id.grid_layout);
            // IMAGE_MARGIN is applied here as raw pixels, without the dp conversion bindCard uses.
            // Example: 10 gives 10 px of padding.
            gridLayout.setPadding(IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN);
            if (dataView.getImage().startsWith("http")) {
                Glide.with(requireActivity()).load(dataView.getImage()).into(rowImage);
            } else {
                SMADrawable rowImageRef = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager));
                //noinspection deprecation

                Glide.with(requireActivity()).load(rowImageRef).into(rowImage);
            }
        } else {
            rowImage.setVisibility(View.GONE);
        }
    }

    /**
     * PINTEREST CELL kotlinAdapter
     *
     * @param view     item view
     * @param dataView list data
     */
    private void bindPinterestList(final View view, SMADataView dataView) {
        // Cell's background (empty case)
        CardView cell = view.findViewById(R.id.row_container);
        // The card color is set first, so it shows through wherever no image is drawn.
        // Color.parseColor requires a valid color string.
        cell.setCardBackgroundColor(Color.parseColor(PINTEREST_CARD_BACKGROUND));

        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);

        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            rowImage.setVisibility(View.VISIBLE);
            if (dataView.getImage().startsWith("http")) {
                Glide.with(requireActivity()).load(dataView.getImage()).into(rowImage);
            } else {
                SMADrawable rowImageRef = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager));
                //noinspection deprecation

                Glide.with(requireActivity()).load(rowImageRef).into(rowImage);
            }

        } else {
            rowImage.setVisibility(View.GONE);
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        // The title is hidden when null or empty. Its font, color and size are applied either way.
        if (dataView.getTitle() != null && !dataView.getTitle().equals("")) {
            rowTitle.setVisibility(View.VISIBLE);
            rowTitle.setText(Html.fromHtml(dataView.getTitle()));
        } else {
            rowTitle.setVisibility(View.GONE);
        }
        if (LIST_FONT_TITLE != null) {
            rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
        }
        if (LIST_COLOR_TITLE != null) {
            rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
        }
        if (LIST_SIZE_TITLE != 0) {
            rowTitle.setTextSize(LIST_SIZE_TITLE);
        }


        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        // The subtitle follows the same rule, with the backslash-n conversion and
        // FormattedHtmlText formatting.
        if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
            rowSubtitle.setVisibility(View.VISIBLE);
            String formattedHtmlTextSubtitle = dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"));
            rowSubtitle.setText(formattedHtmlText.getFormattedHtmlText(formattedHtmlTextSubtitle));
        } else {
            rowSubtitle.setVisibility(View.GONE);
        }
        if (LIST_FONT_SUBTITLE != null) {
            rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
        }
        if (LIST_COLOR_SUBTITLE != null) {
            rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
        }
        if (LIST_SIZE_SUBTITLE != 0) {
            rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
        }
    }

    /**
     * KEYPAD AND FAVORITES FILTER CELL kotlinAdapter
     *
     * @param view item view
     */
    private void bindKeypadFilter(final View view) {
        // Show the keypad button only if a POI has a cartel number
        boolean anyPoiHasCartelNumber = false;
        // Scans the POIs and stops at the first one with a non-empty cartel_number. With no POIs,
        // or none numbered, the keypad button is left as the layout sets it.
        List<POI> pois = AppContent.getInstance().getPois();
        for (POI poi : pois) {
            if (poi.cartel_number != null && !poi.cartel_number.isEmpty()) {
                anyPoiHasCartelNumber = true;
                break;
            }
        }

        if (anyPoiHasCartelNumber) {
            // Configure keypadButton image view
            ImageView keypadButton = view.findViewById(R.id.keypad_button);
            final LinearLayout keypadButtonContainer = view.findViewById(R.id.keypad_button_container);

            if (keypadButton != null && keypadButtonContainer != null) {
                // The container is made visible only when both views exist and a numbered POI was
                // found.
                keypadButtonContainer.setVisibility(View.VISIBLE);
                //noinspection deprecation
                keypadButton.setImageDrawable(assetManager.getDrawable("keypad_btn.png"));
                // Opens the view controller at structure position 0 with its default title set to
                // the KEYBOARD string, and replaces the current fragment with a fade.
                keypadButtonContainer.setOnClickListener(v -> {
                    // Get keypad controller
                    ViewControllerDescription viewController = StructureManager.getViewControllerByPosition(0);
                    viewController.getTitle(getContext());
                    viewController.descriptions.put(resourceString(R.string.default_title), getString(R.string.KEYBOARD));
                    ((MainActivity) getActivity()).replaceFragment(viewController, null, FragmentAnimation.FADE);
                });
            }
        }


        // Cache filter_button
        ImageView filter_button = view.findViewById(R.id.filter_button);

        final LinearLayout filter_button_container = view.findViewById(R.id.filter_button_container);

        final TextView filter_button_text = view.findViewById(R.id.filter_button_text);

        if (filter_button != null && filter_button_container != null && filter_button_text != null) {
            // The icon reflects the current mode: favoris_btn.png in favorites mode,
            // player_bookmark.png otherwise.
            if (isFavoritesMode) {
                filter_button.setImageDrawable(assetManager.getDrawable("favoris_btn.png"));
            } else {
                filter_button.setImageDrawable(assetManager.getDrawable("player_bookmark.png"));
            }
            // Toggles favorites mode and reloads with lastReference, so the current search text
            // still applies. Switching on requires at least one stored favorite; otherwise a
            // snackbar is shown and the mode is left unchanged.
            filter_button_container.setOnClickListener(v -> {
                if (isFavoritesMode) {
                    isFavoritesMode = false;
                    listView.reloadData(getDataView(lastReference));
                    filter_button.setImageDrawable(assetManager.getDrawable("player_bookmark.png"));
                } else {
                    // If any favorite
                    if (Favorites.getFavorites().length() > 0) {
                        isFavoritesMode = true;
                        listView.reloadData(getDataView(lastReference));
                    } else {
                        // Tell the user there is no favorite POI
                        Snackbar snackbar = Snackbar.make(this.view.findViewById(R.id.coordinator_layout), R.string.NO_FAVORITES_POI, Snackbar.LENGTH_LONG);
                        // The snackbar gets a custom_black background and white action text.
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(getResources().getColor(R.color.custom_black));
                        snackbar.setActionTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    }
                }
            });
        }
    }

    /**
     * SEARCH CELL kotlinAdapter
     *
     * @param view item view
     */
    private void bindSearch(final View view) {
        // Search
        this.searchView = view.findViewById(R.id.searchView);

        // searchView is kept in a field so subclasses can reach it after this row has been bound.
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.SEARCH_PLACEHOLDER));
            // Finds the SearchView's internal search button by the platform id name
            // "android:id/search_button" and replaces its icon with ic_search.
            ImageView searchButton = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
            searchButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit stores the query and reloads. Returning false lets the SearchView
                    // carry out its default submit handling as well.
                    lastReference = query;
                    listView.reloadData(getDataView(query));
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Every text change also stores the query and reloads, so filtering follows
                    // each keystroke. lastReference is what the favorites toggle reloads with.
                    lastReference = query;
                    listView.reloadData(getDataView(query));
                    return false;
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap anywhere on the field expands the SearchView.
                    searchView.onActionViewExpanded();

                }
            });
        }
    }

    /**
     * Each bind of a map row adds an attach listener. The listener creates the embedded
     * MapFragment once a child containing map_container attaches, and removes itself when any
     * child detaches.
     */
    private void bindMap(final View view, SMADataView dataView) {

        ListFragment.this.listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Only a child that contains map_container updates the container; other children
                // leave it as it was.
                if (view.findViewById(R.id.map_container) != null) {
                    ListFragment.this.mapContainer = view.findViewById(R.id.map_container);
                }

                // Creates at most one map fragment between pauses: it needs a container and no
                // existing fragment, and onPause resets listmapFragment to null.
                if (ListFragment.this.mapContainer != null && ListFragment.this.listmapFragment == null) {
                    ListFragment.this.listmapFragment = new MapFragment();
                    // get Map structure
                    ViewControllerDescription vc = StructureManager.getMapViewController(getActivity(), null, getString(R.string.TABBAR_MAP), AppContent.getInstance().getTours().get(0).idx, -1);
                    // The map is built for the first tour in AppContent, with these fill-mode, POI
                    // and pin-click settings placed in its description.
                    vc.descriptions.put(resourceString(R.string.map_fill_mode), 0);

                    // Insert poi to only show one pins
                    if (dataView.get(resourceString(R.string.map_pois)) != null) {
                        // Restricts the pins to the POIs carried by this row, when the row has
                        // any.
                        vc.descriptions.put(resourceString(R.string.map_pois), dataView.get(resourceString(R.string.map_pois)));
                    }
                    // Pins on this embedded map cannot be tapped.
                    vc.descriptions.put(resourceString(R.string.map_pin_clickable), false);

                    // Args to pass the fragment
                    Bundle arg = new Bundle();

                    // The map fragment reads its description from the same "extra_view_controller"
                    // argument key this fragment uses.
                    arg.putSerializable("extra_view_controller", vc);
                    ListFragment.this.listmapFragment.setArguments(arg);
                    // The fragment is placed in the row's container and started with a fade.
                    ListFragment.this.mapContainer.initData(ListFragment.this.listmapFragment, ListFragment.this.mapContainer.getId());
                    ListFragment.this.mapContainer.startFirstFragmentWithAnimation(FragmentAnimation.FADE);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Any child detaching, not only the map row, clears mapContainer and unregisters
                // this listener. The next bind of a map row registers a new one.
                ListFragment.this.mapContainer = null;
                ListFragment.this.listView.removeOnChildAttachStateChangeListener(this);
            }
        });
        // When a map fragment already exists, for example because the row is being rebound, its
        // pins are updated to this row's POIs instead of creating a new fragment.
        if (listmapFragment != null && dataView.get(resourceString(R.string.map_pois)) != null) {
            listmapFragment.showSomePinsOnly((ArrayList) dataView.get(resourceString(R.string.map_pois)));
        }

        LinearLayout exploreMapButton = view.findViewById(R.id.explore_map_button);
        if (exploreMapButton != null) {
            // The explore button opens a full map for the first tour, titled with the MAP string,
            // through MainActivity.replaceFragment.
            exploreMapButton.setOnClickListener(v -> {
                MapFragment fragment = new MapFragment();
                // get Map structure
                ViewControllerDescription vc = StructureManager.getMapViewController(getActivity(), null, getString(R.string.MAP), AppContent.getInstance().getTours().get(0).idx, -1);
                // Args to pass the fragment
                Bundle arg = new Bundle();

                arg.putSerializable("extra_view_controller", vc);
                fragment.setArguments(arg);
                ((MainActivity) getActivity()).replaceFragment(vc);
            });
        }
    }

    /**
     * Default cell kotlinAdapter
     *
     * @param view     item view
     * @param dataView kotlinAdapter list data
     */
    private void bindRelatedPoi(final View view, SMADataView dataView) {
        // Cell background
        LinearLayout cell = view.findViewById(R.id.row_container);

        // Related POI rows always get a 30 dp left indent and 10 dp on the other sides. They do
        // not get the state-list background from setBackground.
        if (cell != null) {
            // Extra display
            int padding = Utils.dpToPx(cell.getContext(), 10);
            cell.setPadding(Utils.dpToPx(cell.getContext(), 30), padding, padding, padding);
        }

        // Configure image view
        ImageView rowImage = view.findViewById(R.id.row_image);
        CardView rowImageCard = view.findViewById(R.id.image_card);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            rowImage.setVisibility(View.VISIBLE);
            rowImageCard.setVisibility(View.VISIBLE);
            setImageScaleType(rowImage);
            if (dataView.getImage().startsWith("http")) {
                // Uses getActivity, where the other binders use requireActivity.
                Glide.with(getActivity()).load(dataView.getImage()).into(rowImage);
            } else {
                SMADrawable image = assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 1, assetManager));
                //noinspection deprecation

                Glide.with(getActivity()).load(image).into(rowImage);
            }
        } else {
            rowImage.setVisibility(View.GONE);
            rowImageCard.setVisibility(View.GONE);
        }

        // Configure title view
        TextView rowTitle = view.findViewById(R.id.row_title);

        if (rowTitle != null) {
            if (dataView.getTitle() != null) {
                rowTitle.setText(Html.fromHtml(dataView.getTitle()));
            }
            if (LIST_FONT_TITLE != null) {
                rowTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                rowTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
            if (LIST_SIZE_TITLE != 0) {
                rowTitle.setTextSize(LIST_SIZE_TITLE);
            }
        }

        // Configure subtitle view
        TextView rowSubtitle = view.findViewById(R.id.row_subtitle);

        if (rowSubtitle != null) {
            if (dataView.getSubtitle() != null && !dataView.getSubtitle().isEmpty()) {
                rowSubtitle.setVisibility(View.VISIBLE);
                // This subtitle is parsed with Html.fromHtml directly, not through
                // FormattedHtmlText.
                rowSubtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
                if (LIST_FONT_SUBTITLE != null) {
                    rowSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
                }
                if (LIST_SIZE_SUBTITLE != 0) {
                    rowSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
                }
                if (LIST_COLOR_SUBTITLE != null) {
                    rowSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
                }
            } else {
                rowSubtitle.setVisibility(View.GONE);
            }
        }

        // Configure icon view
        ImageView rowIcon = view.findViewById(R.id.row_icon);

        if (LIST_FILE_ICON != null) {
            String icon_selected = LIST_FILE_ICON.split("\\.")[0] + "_selected.png";
            if (assetManager.getInputStream(icon_selected) != null) {
                rowIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(icon_selected).inverse(LIST_FILE_ICON));
            } else {
                //noinspection deprecation
                rowIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
            }
        }

        // List cell separator
        setSeparator(view);


        // Configure tag image
        ImageView rowTagImage = view.findViewById(R.id.row_tag_image);

        String[] tags = (String[])dataView.get("TAGS");
        // Tags are null-checked here before the first tag selects the overlay image.
        if (tags != null) {
            if (tags.length >= 1) {
                if (rowTagImage != null) {
                    rowTagImage.setBackground(assetManager.getDrawable("cover_image_tag_" + tags[0] + ".png"));
                }
            }
        }
    }

    /**
     * Lock orientation to portrait mode
     *
     * @param newConfig configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is handled by asking the activity for portrait, which keeps this screen in
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setSeparator(View view) {
        View rowSeparator = view.findViewById(R.id.row_separator);


        if (rowSeparator != null) {
            // Only style 1 styles the separator; any other value hides it while keeping its space.
            if (SEPARATOR_STYLE == 1) {
                rowSeparator.getLayoutParams();
                if (LIST_SEPARATOR_COLOR != null && !LIST_SEPARATOR_COLOR.isEmpty()) {
                    rowSeparator.setBackgroundColor(Color.parseColor(LIST_SEPARATOR_COLOR));
                }

                // The height is used as raw pixels, without dp conversion. -1 keeps the layout's
                // own height.
                if (LIST_SEPARATOR_HEIGHT != -1) {
                    ViewGroup.LayoutParams params = rowSeparator.getLayoutParams();
                    params.height = LIST_SEPARATOR_HEIGHT;
                    rowSeparator.setLayoutParams(params);
                }
            } else {
                rowSeparator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set image view scale type
     */
    private void setImageScaleType(ImageView view) {
        // Scale type codes: 1 gives FIT_CENTER, 2 gives FIT_START, and any other value, including
        // the default 0, gives CENTER_CROP.
        switch (IMAGE_SCALE_TYPE) {
            case 1:
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 2:
                view.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            default:
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }
    }
}

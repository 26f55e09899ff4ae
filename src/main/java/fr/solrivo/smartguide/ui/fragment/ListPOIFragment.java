/*
 * Builds list rows for the tours in the view controller's description and opens the POI that is
 * tapped. The tours entry can mix two kinds of values. A String becomes a header row in layout 0,
 * and an Integer tour index turns each of that tour's POIs into a row in the configured cell
 * layout. An index of -1 sets bookmarkTour, which shows the empty-state text; a later tour that
 * has POIs hides it again. The search overload returns the full list. onItemClick reads the tour
 * index stored on each row, so the POI opens in that tour's context.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListPOIFragment extends ListFragment {

    private String TAG = "POIListFragment";

    /**
     * Kept between calls and between rows; while no list_cell_type is configured it stays at 0,
     * the same layout used for header rows.
     */
    protected int cellType;

    /**
     * Mixed list in which Strings are header titles and Integers are tour indices.
     */
    protected List<Object> toursIdx;

    /**
     * Set to true by a -1 entry and never set back to false by this code, so it stays true for
     * later calls on the same fragment.
     */
    protected boolean bookmarkTour = false;

    /**
     * Key under which each row stores its tour index; onItemClick reads it back.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";
    protected String PARAM_POSITION = "position";


    public static ListPOIFragment newInstance() {
        return new ListPOIFragment();
    }

    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> items = new ArrayList<>();

        if (viewController.getDescription(this.resourceString(R.string.global_tours)) != null) {
            toursIdx = (List<Object>) viewController.getDescription(this.resourceString(R.string.global_tours));
        } else {
            toursIdx = (List<Object>) viewController.getDescription(this.resourceString(R.string.global_tour));
        }

        String emptyStateTextColor = (String) viewController.getDescription(this.resourceString(R.string.list_empty_state_text_color));

        // Any -1 entry anywhere in the list turns on bookmark mode.
        for (Object tourId : toursIdx) {
            if (tourId instanceof Integer){
                if ((Integer) tourId == -1) bookmarkTour = true;
            }
        }

        TextView emptyStateText = view.findViewById(R.id.fragment_list_empty_state);

        // Without a bookmark tour, the empty-state view keeps whatever visibility the layout gave
        // it.
        if (bookmarkTour) {

            emptyStateText.setVisibility(View.VISIBLE);
            if (emptyStateTextColor != null) {
                emptyStateText.setTextColor(Color.parseColor(emptyStateTextColor));
            }
        }

        for (Object tour : toursIdx) {

            if (tour instanceof String) {
                SMADataView view = new SMADataView(getCellLayout(0));
                view.setTitle((String) tour);
                items.add(view);
            }

            if (tour instanceof Integer) {
                Tour t = AppContent.getInstance().getTour((Integer) tour);

                if (t != null && t.pois_idx != null) {
                    // Any tour with at least one POI index hides the empty-state text, even when
                    // the bookmark tour itself is empty. For example, with tours [-1, 3] and POIs
                    // in tour 3, the text is shown and then hidden.
                    if(t.pois_idx.size() > 0) {
                        emptyStateText.setVisibility(View.GONE);
                    }
                    // Counts only the POIs that resolve, and starts again at 0 for each tour. For
                    // pois_idx [5, 7, 9] with POI 7 missing, POIs 5 and 9 get positions 0 and 1.
                    int position = 0;
                    for (Integer p : t.pois_idx) {
                        POI poi = AppContent.getInstance().getPOI(p);

                        if (poi != null) {

                            // Read again for each POI; when the entry is absent, the cellType from
                            // earlier is kept.
                            if (viewController.getDescription(resourceString(R.string.list_cell_type)) != null) {
                                cellType = (Integer) viewController.getDescription(resourceString(R.string.list_cell_type));
                            }

                            SMADataView view = new SMADataView(getCellLayout(cellType));


                            view.setId(poi.idx);
                            view.setInt("idx", poi.idx);

                            // The title with the cartel number is used only when the flag is
                            // present and true.
                            if (viewController.getDescription(resourceString(R.string.list_display_cartel_number)) != null && (boolean) viewController.getDescription(resourceString(R.string.list_display_cartel_number))) {
                                view.setTitle(poi.getTitleCartel());
                            } else {
                                view.setTitle(poi.title);
                            }

                            view.setSubtitle(poi.subtitle);

                            // A POI with no list photo gets an empty file name.
                            String imageFile = "";
                            if (poi.listPhoto() != null) {
                                imageFile = poi.listPhoto().filename;
                            }
                            view.setImage(imageFile);
                            // The cast holds because this branch runs only for Integer entries.
                            view.setInt(PARAM_TOUR_IDX, (Integer) tour);
                            view.set("TAGS", poi.getTags());
                            view.set("extras", poi.extras);


                            if (viewController.getDescription(this.resourceString(R.string.list_card_cell_format)) != null) {
                                view.set("CARD_CELL_IMAGE_FORMAT", viewController.getDescription(this.resourceString(R.string.list_card_cell_format)));
                            }



                            view.setInt("position", position);
                            items.add(view);

                            position = position+1;
                        }
                    }
                }
            }
        }
        return items;
    }

    @Override
    public List<SMADataView> getDataView(String searchString) {

        // The search text is ignored, so every search shows the full list.
        return getDataView();
    }

    @Override
    public void onItemClick(SMADataView item) {
        // The row id is the POI index, and together with the stored tour index it rebuilds the POI
        // for that tour.
        RestrictedTourPOI poi = new RestrictedTourPOI(AppContent.getInstance().getPOI(item.getId()), item.getInt(PARAM_TOUR_IDX));

        List<Integer> poiidxList = null;

        FragmentAnimation anim = FragmentAnimation.SLIDE_RIGHT;
        // When the bottom bar is enabled, the tour's full POI index list is passed on and the
        // screen change uses a fade instead of a slide.
        if (viewController.getDescription(this.resourceString(R.string.display_poi_bottom_bar)) != null && (boolean) viewController.getDescription(this.resourceString(R.string.display_poi_bottom_bar))) {
            poiidxList = AppContent.getInstance().getTour(poi.tour_idx).pois_idx;
            anim = FragmentAnimation.FADE;
        }
        ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, poi.tour_idx, poi.idx, poiidxList), null, anim);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is turned back into a portrait request.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}

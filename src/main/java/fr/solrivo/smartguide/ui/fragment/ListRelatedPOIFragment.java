/*
 * Builds the list rows for a set of points of interest given by index in the view controller's
 * description map, and opens the chosen one when a row is clicked. getDataView reads the tour
 * index, the list of POI indexes, the cell type and the card image format from that map, so
 * initDesign must merge the class style descriptions into it first. initDesign also sets the flag
 * that decides whether the opened POI screen gets the whole index list for its bottom bar, and
 * which transition animation is used. A switch to landscape is undone by forcing the activity back
 * to portrait.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This fragment contains the list for the POI related to another POI needs to be displayed.
 */

public class ListRelatedPOIFragment extends ListFragment {

    /**
     * Key under which each row stores its tour index; onItemClick reads it back to build the
     * RestrictedTourPOI.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";
    /**
     * Set only in initDesign, when the style enables the POI bottom bar; when true, a click passes
     * poisIdx on and fades instead of sliding.
     */
    private boolean DISPLAY_CHILD_POI_BOTTOM_BAR = false;
    protected int cellType;
    /**
     * Kept after getDataView so that onItemClick can hand the same ordered list to the POI screen.
     */
    protected List<Integer> poisIdx;

    /**
     * The factory method :
     *
     * @return ListRelatedPOIFragment
     */
    public static ListRelatedPOIFragment newInstance(){
        return new ListRelatedPOIFragment();
    }

    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> smaDataViews = new ArrayList<>();
        // -1 means no tour; the explicit tour index key wins over the plain tour key when both are
        // present.
        int tourIdx = -1;
        if (viewController.getDescription(resourceString(R.string.global_tour_idx)) != null) {
            tourIdx = (int) viewController.getDescription(resourceString(R.string.global_tour_idx));
        }
        else if (viewController.getDescription(resourceString(R.string.global_tour)) != null) {
            tourIdx = (int) viewController.getDescription(resourceString(R.string.global_tour));
        }

        // The description must hold a List of Integer, and its order sets the row order.
        poisIdx = (List<Integer>) viewController.getDescription(resourceString(R.string.list_pois));
        // Counts only the rows actually added, so positions stay contiguous when POIs are skipped;
        // for example, indexes [4, 7, 9] with 7 unknown give positions 0 and 1.
        int i = 0;
        for (int pIdx : poisIdx){

            POI p = AppContent.getInstance().getPOI(pIdx);
            // Unknown indexes are left out of the list, and so are POIs whose title contains the
            // text "hidden".
            if(p != null && !p.title.contains("hidden")){

                // Read for each row but the same for all of them; if the key is absent, cellType
                // keeps its previous value, which is 0 on first use.
                if (viewController.getDescription(resourceString(R.string.list_cell_type)) != null){
                    cellType = (int) viewController.getDescription(resourceString(R.string.list_cell_type));
                }

                SMADataView view = new SMADataView(getCellLayout(cellType));
                view.setId(p.idx);
                view.setInt("idx", p.idx);
                view.setInt("isRelated", 1);
                view.setTitle(p.title);
                view.setSubtitle(p.subtitle);
                // A POI without a list photo gets an empty image name.
                view.setImage(((p.listPhoto() != null)?p.listPhoto().filename : ""));
                view.setContent(p.short_text);
                view.setInt(PARAM_TOUR_IDX, tourIdx);
                view.set("extras", p.extras);

                // Optional: rows get the card image format only when the description defines one.
                if (viewController.getDescription(resourceString(R.string.list_card_cell_format)) != null)
                    view.set("CARD_CELL_IMAGE_FORMAT", viewController.getDescription(resourceString(R.string.list_card_cell_format)));

                view.setInt("position", i++);
                smaDataViews.add(view);
            }
        }

        return smaDataViews;
    }

    /**
     * The filter is ignored, so every call returns the full related list.
     */
    @Override
    public List<SMADataView> getDataView(String filter) {
        return getDataView();
    }

    //////////////////////// MANAGE DESIGN ///////////////////////////////
    @Override
    protected void initDesign(String classBaseName) {
        // The style is looked up by the given base name first, then by the fully qualified class
        // name.
        ClassStyleDescription classStyleDescription = AppStructure.getInstance().getClassStyleDescription(classBaseName);

        if (classStyleDescription == null)
            classStyleDescription =  AppStructure.getInstance().getClassStyleDescription(this.getClass().getName());

        if(viewController != null && classStyleDescription != null) {

            // Style entries overwrite keys of the same name already in the view controller, so
            // getDataView sees the merged values.
            viewController.descriptions.putAll(classStyleDescription.descriptions);

            if (viewController.getDescription(resourceString(R.string.display_poi_bottom_bar)) != null &&
                    (boolean)viewController.getDescription(resourceString(R.string.display_poi_bottom_bar))) {
                DISPLAY_CHILD_POI_BOTTOM_BAR = true;
            }
        }

        listView.setNestedScrollingEnabled(false);
        super.initDesign(classBaseName);
    }

    //////////////////////////// LISTENER //////////////////////////////////////
    @Override
    public void onItemClick(SMADataView smaDataView) {

        // The row id is the POI index set in getDataView, and the stored tour index ties the POI
        // to a tour; -1 means none.
        RestrictedTourPOI activePOI = new RestrictedTourPOI(AppContent.getInstance().getPOI(smaDataView.getId()),smaDataView.getInt(PARAM_TOUR_IDX));

        FragmentActivity activity = getActivity();
        // Fails fast with a NullPointerException when the fragment has no activity, before the
        // cast to MainActivity.
        Objects.requireNonNull(activity);
        ((MainActivity) activity).replaceFragment(StructureManager.getPOIViewController(getActivity(), activePOI.title, activePOI.player_type, activePOI.tour_idx, activePOI.idx, DISPLAY_CHILD_POI_BOTTOM_BAR ? poisIdx : null),null,DISPLAY_CHILD_POI_BOTTOM_BAR ? FragmentAnimation.FADE : FragmentAnimation.SLIDE_RIGHT);
    }

    //////////////////////// MANAGE ORIENTATION CHANGE ///////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // Any change to landscape is answered by requesting portrait on the host activity.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}

/*
 * Search screen that lists the POIs of the configured tours whose title or cartel number contains
 * the search text, and in favorites mode keeps only favorite POIs. getDataView places the matching
 * rows in a separate list and collects their POI indices, which feed the map cell; both are added
 * after the fixed cells. String entries still become header rows. onItemClick opens the POI in the
 * context of the tour stored on the row.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.StructureManager;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListPOISearchFragment extends ListSearchFragment {

    /**
     * Kept between rows and between calls; it stays at 0 until a list_cell_type is configured.
     */
    protected int cellType;

    /**
     * Mixed list in which Strings are header titles and Integers are tour indices.
     */
    protected List<Object> toursIdx;

    /**
     * Key for the tour index on each result row, read back by onItemClick.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";

    @Override
    public void onItemClick(SMADataView item) {
        // Unlike ListPOIFragment, no POI index list or animation is passed when opening the POI.
        RestrictedTourPOI poi = new RestrictedTourPOI(AppContent.getInstance().getPOI(item.getId()), item.getInt(PARAM_TOUR_IDX));
        ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, poi.tour_idx, poi.idx));
    }

    @Override
    public List<SMADataView> getDataView(String searchValue) {
        List<SMADataView> searchResTitles = new ArrayList<>();

        if (viewController.getDescription(this.resourceString(R.string.global_tours)) != null) {
            toursIdx = (List<Object>) viewController.getDescription(this.resourceString(R.string.global_tours));
        } else {
            toursIdx = (List<Object>) viewController.getDescription(this.resourceString(R.string.global_tour));
        }

        // The result order is: search cell (9), map cell (10) if any map exists, keypad and
        // favorites cell (8), then the matching rows.
        SMADataView searchCell = new SMADataView(getCellLayout(9));
        searchResTitles.add(searchCell);

        // Matched POI indices in list order, passed to the map cell; a POI listed in two tours is
        // added twice.
        List<Integer> poiidxList = new ArrayList<>();

        // Kept apart so that the fixed cells can be placed ahead of the results.
        List<SMADataView> items = new ArrayList<>();
        for (Object tour : toursIdx) {

            // Headers are added whether or not any POI in their tour matches.
            if (tour instanceof String) {
                SMADataView view = new SMADataView(getCellLayout(0));
                view.setTitle((String) tour);
                items.add(view);
            }

            if (tour instanceof Integer) {
                Tour t = AppContent.getInstance().getTour((Integer) tour);
                if (t == null)
                    continue;

                // Counts matched rows only, starting again at 0 for each tour.
                int position = 0;
                for (Integer p : t.pois_idx) {
                    POI poi = AppContent.getInstance().getPOI(p);
                    if (poi == null)
                        continue;

                    // Accents are stripped so that the search ignores diacritics
                    String search = Normalizer.normalize(searchValue, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // NFD splits each accented letter into a base letter plus a mark, and the
                    // regex then removes the mark. For example, title "Église" becomes "eglise",
                    // which a search for "Égl" (stripped to "Egl", then lowercased) matches.
                    String title = Normalizer.normalize(poi.title.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                    // The cartel comparison is case-sensitive and uses the stripped search text
                    // without lowercasing. An empty search matches every POI, because contains("")
                    // is true.
                    String cartel = poi.cartel_number != null ? poi.cartel_number : "";
                    if (title.contains(search.toLowerCase()) || cartel.contains(search)) {

                        // In favorites mode only favorite POIs are listed
                        if (!isFavoritesMode || Favorites.isPoiFavorite(getActivity(), "id:" + poi.idx)) {

                            if (viewController.getDescription(resourceString(R.string.list_cell_type)) != null) {
                                cellType = (Integer) viewController.getDescription(resourceString(R.string.list_cell_type));
                            }

                            SMADataView view = new SMADataView(getCellLayout(cellType));

                            view.setId(poi.idx);
                            view.setInt("idx", poi.idx);
                            view.setTitle(poi.title);
                            view.setSubtitle(poi.subtitle);

                            String imageFile = "";
                            if (poi.listPhoto() != null) {
                                imageFile = poi.listPhoto().filename;
                            }
                            view.setImage(imageFile);
                            // Unlike the plain list, rows here carry the short text as content and
                            // have no extras.
                            view.setContent(poi.short_text);
                            view.setInt(PARAM_TOUR_IDX, (Integer) tour);
                            view.set("TAGS", poi.getTags());

                            if (viewController.getDescription(resourceString(R.string.list_card_cell_format)) != null) {
                                view.set("CARD_CELL_IMAGE_FORMAT", viewController.getDescription(resourceString(R.string.list_card_cell_format)));
                            }
                            view.setInt("position", position);

                            items.add(view);
                            poiidxList.add(poi.idx);
                            position = position + 1;
                        }
                    }
                }
            }
        }

        // The map cell is added only when at least one map exists, and it carries the matched
        // indices under the map_pois key.
        if (AppContent.getInstance().getMaps().size() > 0) {
            SMADataView mapCell = new SMADataView(getCellLayout(10));
            mapCell.set(this.resourceString(R.string.map_pois), poiidxList);
            searchResTitles.add(mapCell);
        }
        SMADataView keypadFilterCell = new SMADataView(getCellLayout(8));
        searchResTitles.add(keypadFilterCell);

        // Results come after the fixed cells, so they start at index 2 or 3 depending on whether a
        // map cell was added.
        searchResTitles.addAll(items);

        return searchResTitles;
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

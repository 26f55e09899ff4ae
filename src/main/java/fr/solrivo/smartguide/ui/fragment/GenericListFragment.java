package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of view controllers (icon and title), one row each; a tap opens that view controller.
 * It is the "More" tab of the pager (the view controllers grouped under default_view_controllers)
 * and the start of the list graph, where without arguments it lists the top-level view
 * controllers of the structure.
 */
public class GenericListFragment extends ListFragment {

    /**
     * Menu rows unless the view controller asks for another cell type.
     */
    protected int cellType = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start of the list graph: no view controller is given, so the structure's own list is
        // used.
        Bundle args = getArguments();
        if (args == null || args.getSerializable("extra_view_controller") == null) {
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            ViewControllerDescription structureList = new ViewControllerDescription();
            structureList.action = GenericListFragment.class.getSimpleName();
            structureList.descriptions = new HashMap<>();
            structureList.descriptions.put(resourceString(R.string.default_title), AppStructure.getInstance().getTitle());
            structureList.descriptions.put(resourceString(R.string.default_view_controllers), new ArrayList<>(AppStructure.getInstance().getViewControllers()));
            args.putSerializable("extra_view_controller", structureList);
        }
    }

    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> items = new ArrayList<>();
        if (viewController.getDescription(resourceString(R.string.list_cell_type)) != null) {
            cellType = (Integer) viewController.getDescription(resourceString(R.string.list_cell_type));
        }
        List<Number> viewControllersIdx = (List<Number>) viewController.getDescription(resourceString(R.string.default_view_controllers));
        if (viewControllersIdx == null) {
            return items;
        }
        for (Number idx : viewControllersIdx) {
            ViewControllerDescription vc = AppStructure.getInstance().getViewControllerDescription(idx.intValue());
            if (vc == null) {
                continue;
            }
            SMADataView row = new SMADataView(getCellLayout(cellType));
            row.setImage(vc.getIconFile(getActivity()));
            // As in the menu: a title naming a string resource is shown translated.
            String title = vc.getTitle(getActivity());
            int titleId = getResources().getIdentifier(title, "string", requireActivity().getPackageName());
            row.setTitle(titleId != 0 ? getString(titleId) : title);
            row.setId(vc.idx);
            row.set("TAGS", new String[0]);
            items.add(row);
        }
        return items;
    }

    @Override
    public List<SMADataView> getDataView(String reference) {
        return getDataView();
    }

    @Override
    public void onItemClick(SMADataView dataView) {
        ViewControllerDescription vc = AppStructure.getInstance().getViewControllerDescription(dataView.getId());
        if (vc != null) {
            ((MainActivity) requireActivity()).replaceFragment(vc);
        }
    }
}

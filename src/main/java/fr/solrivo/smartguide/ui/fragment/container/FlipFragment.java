package fr.solrivo.smartguide.ui.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one child of default_view_controllers at a time (for example a list and its map) and
 * swaps to the next one with a card flip when the toolbar's right action is tapped. It owns the
 * toolbar title (the current child's) and the right action (the next child's icon), which
 * MainActivity and PagerTabFragment leave alone for it.
 */
public class FlipFragment extends BaseFragment {

    protected View view;
    protected ViewControllerDescription viewController;
    protected List<ViewControllerDescription> children = new ArrayList<>();
    protected List<Fragment> fragmentList = new ArrayList<>();
    protected FragmentContainer fragmentContainer;
    protected int currentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flip, container, false);
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle extras = getArguments();
        if (extras != null) {
            viewController = (ViewControllerDescription) extras.getSerializable("extra_view_controller");
        }
        if (viewController == null) {
            return;
        }
        children = viewController.getOrderedViewControllerChildren(getActivity());
        fragmentList = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx);
        if (fragmentList.isEmpty()) {
            return;
        }
        fragmentContainer = view.findViewById(R.id.flip_container);
        fragmentContainer.initData(fragmentList, fragmentContainer.getId());
        fragmentContainer.replaceCurrentFragment(fragmentList.get(currentPosition), FragmentAnimation.NULL);
    }

    /**
     * No style of its own: each child applies its own.
     */
    @Override
    protected void initDesign(String className) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            updateToolbar();
        }
    }

    /**
     * As a pager page, the toolbar is set when the page becomes the visible one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            updateToolbar();
        }
    }

    /**
     * Shows the next child (after the last comes the first) with the flip animation.
     */
    public void flip() {
        if (fragmentList.size() < 2) {
            return;
        }
        currentPosition = (currentPosition + 1) % fragmentList.size();
        fragmentContainer.replaceCurrentFragment(currentPosition, FragmentAnimation.FLIP);
        updateToolbar();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Title of the current child; right action showing the next child's icon and flipping to it.
     */
    protected void updateToolbar() {
        if (!(getActivity() instanceof MainActivity) || children.size() <= currentPosition) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        // As in the menu: a title naming a string resource is shown translated.
        String title = children.get(currentPosition).getTitle(mainActivity);
        int titleId = getResources().getIdentifier(title, "string", mainActivity.getPackageName());
        mainActivity.setToolbarTitle(null, titleId != 0 ? getString(titleId) : title);

        ImageButton btnAction = mainActivity.findViewById(R.id.btn_action);
        if (btnAction != null) {
            if (fragmentList.size() > 1) {
                ViewControllerDescription next = children.get((currentPosition + 1) % fragmentList.size());
                btnAction.setImageDrawable(assetManager.getDrawable(next.getIconFile(mainActivity)));
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setClickable(true);
                btnAction.setOnClickListener(v -> flip());
            } else {
                btnAction.setVisibility(View.INVISIBLE);
                btnAction.setClickable(false);
            }
        }
    }
}

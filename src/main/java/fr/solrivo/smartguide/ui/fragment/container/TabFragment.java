/*
 * Builds a tab screen from the ViewControllerDescription passed in the fragment arguments under
 * "extra_view_controller". onCreateView inflates the layout, then initDesign applies the
 * description's tab colours, background and font, then initContentViews creates the child
 * fragments. The children are shown either in a swipeable pager that is linked to the tabs, or in
 * a FragmentContainer whose child is swapped when a tab is selected. When a MapBeaconFragment
 * child is found, the fragment registers itself with MainActivity as a beacon listener. A detected
 * beacon then moves the pager to the map page whose tour index matches that beacon's tour.
 */
package fr.solrivo.smartguide.ui.fragment.container;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.beacon.BeaconMapListener;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.components.tab.SMATabMode;
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.MapboxFragment;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment implements BeaconMapListener {

    private String TAG = TabFragment.class.getSimpleName();

    protected View                     view;
    protected SMATabLayout tab;
    protected SMAViewPager             pager;
    /**
     * Stays 0 without a view controller; otherwise it holds the controller's index, which becomes
     * the pager's view id and is passed to the FragmentContainer.
     */
    protected int                      eventIdx = 0;
    protected ViewControllerDescription viewController;
    protected List<Fragment>            fragmentList;
    protected FragmentContainer         fragmentContainer;
    /**
     * Set only in initContentViews, when the first exact MapBeaconFragment child is registered;
     * onResume checks it before registering again.
     */
    private boolean                     listensToBeacons;

    /**
     * Defaults that initDesign replaces with description values when those are present; every
     * colour except TAB_BACKGROUND goes through Color.parseColor or the state-list builder, so it
     * must be a "#RRGGBB"-style string.
     */
    protected String COLOR_TAB_SELECTED     = "#000000";
    protected String COLOR_TAB_UNSELECTED   = "#DDDDDD";
    protected String TAB_BACKGROUND         = "#FFFFFF";
    protected String COLOR_SELECTOR_TAB     = "#FFFFFF";
    protected String FONT_TAB_TITLE        = "";

    public static TabFragment newInstance() {
        return new TabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because initDesign and initContentViews both look up views inside it;
        // attachToRoot is false because the framework adds the returned view to the container.
        view = inflater.inflate(R.layout.fragment_tab, container, false);
        initDesign(getClass().getName());
        initContentViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again after a pause, while the view that initContentViews set up is kept.
        if (listensToBeacons) ((MainActivity) getActivity()).addBeaconMapListener(this);
    }

    @Override
    public void onPause() {
        // Removal runs whether or not this fragment was ever added as a listener.
        super.onPause();
        ((MainActivity) getActivity()).removeBeaconMapListener(this);
    }

    @Override
    protected void initContentViews() {

        // Reads the arguments again because a fragment created without arguments leaves
        // viewController null, and then no tabs or pages are built.
        Bundle extras = getArguments();
        if (extras != null){
            viewController = (ViewControllerDescription) extras.getSerializable("extra_view_controller");
        }
        tab = view.findViewById(R.id.tab_frag);
        pager = view.findViewById(R.id.pager_frag);

        if (viewController != null) {
            eventIdx = viewController.getIdx();
            // The child index list is only null-checked here; getTabTitles reads the same key
            // again to build one title per index.
            List<Integer> childrenVCIdx = (List<Integer>) viewController.getDescription(resourceString(R.string.default_view_controllers));
            if (childrenVCIdx != null) {
                fragmentList = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx);

                // A missing tabMode, or any value other than "fragmentContainer", selects the
                // pager layout.
                if (viewController.getDescription("tabMode") == null || !viewController.getDescription("tabMode").equals("fragmentContainer")) {
                    pager.fragmentManager(getChildFragmentManager()).setFragments(fragmentList).create();
                    // With a beacon map among the children, every page is kept alive (for example
                    // 4 children give an offscreen limit of 3); otherwise only the adjacent page
                    // is kept.
                    boolean containsMapBeacon = false;
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof MapBeaconFragment) {
                            containsMapBeacon = true;
                            pager.setOffscreenPageLimit(fragmentList.size()-1);
                            break;
                        }
                    }
                    if (!containsMapBeacon) {
                        pager.setOffscreenPageLimit(1);
                    }
                    // Replaces the layout id with the view-controller index.
                    pager.setId(eventIdx);
                    tab.titles(getTabTitles())
                            .stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED))
                            .viewPager(pager)
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);
                    tab.titles(getTabTitles())
                            .stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED))
                            .viewPager(pager)
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);
                    // MapFragment and MapboxFragment share one flag, so only the first of either
                    // disables swiping; getClass() comparison matches the exact class only.
                    boolean alreadyAddedMap = false;
                    boolean alreadyAddedMapBeacon = false;
                    //Disable swipe if contains a map
                    for (Fragment fragment : fragmentList) {
                        if ((fragment.getClass() == MapFragment.class && !alreadyAddedMap) || (fragment.getClass() == MapboxFragment.class && !alreadyAddedMap)) {
                            pager.swipeable(false);
                            alreadyAddedMap = true;
                        } else if (fragment.getClass() == MapBeaconFragment.class && !alreadyAddedMapBeacon) {
                            pager.swipeable(false);
                            ((MainActivity) getActivity()).addBeaconMapListener(this);
                            alreadyAddedMapBeacon = true;
                            listensToBeacons = true;

                        } else if (fragment instanceof MapBeaconFragment) {
                            if (fragment.getArguments() != null && fragment.getArguments().getSerializable("extra_view_controller") != null) {
                                ViewControllerDescription vc = (ViewControllerDescription)fragment.getArguments().getSerializable("extra_view_controller");
                                ((MapBeaconFragment) fragment).setTourIdx((Integer) vc.getDescription(getResources().getString(R.string.global_tour)));
                            }
                        }
                    }

                } else {
                    // Container mode: the pager is hidden and the first child is shown at once, so
                    // fragmentList must not be empty here or get(0) throws.
                    pager.setVisibility(View.GONE);
                    fragmentContainer = view.findViewById(R.id.fragment_layout);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.initData(fragmentList, eventIdx);
                    fragmentContainer.replaceCurrentFragment(fragmentList.get(0), FragmentAnimation.NULL);

                    tab.titles(getTabTitles())
                            .icons(workaroundTabTitle())
                            .stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED))
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);
                    // Only selection swaps content; the tab position is used directly as the index
                    // into fragmentList.
                    tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            fragmentContainer.replaceCurrentFragment(tab.getPosition(), FragmentAnimation.NULL);
                        }
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }
                    });

                }
                // More than three tabs switch to scrolling, for example 4 tabs scroll, while 3 or
                // fewer keep the layout's mode.
                if (fragmentList.size() > 3) {
                    tab.setTabMode(TabLayout.MODE_SCROLLABLE);
                }

            }
        }
    }

    @Override
    protected void initDesign(String screenName) {

        // Parsed here as well because initDesign runs before initContentViews.
        Bundle extras = getArguments();
        if (extras != null){
            viewController = (ViewControllerDescription) extras.getSerializable("extra_view_controller");
        }
        if (viewController != null) {
            // Each key overrides its default only when present, and its value is cast to String.
            if (viewController.getDescription(resourceString(R.string.tab_color_tab_selected))!= null) {
                this.COLOR_TAB_SELECTED     = (String) viewController.getDescription(resourceString(R.string.tab_color_tab_selected));
            }
            if (viewController.getDescription(resourceString(R.string.tab_color_tab_unselected)) != null) {
                this.COLOR_TAB_UNSELECTED   = (String) viewController.getDescription(resourceString(R.string.tab_color_tab_unselected));
            }
            if (viewController.getDescription(resourceString(R.string.bkg_tab_bar)) != null) {
                this.TAB_BACKGROUND         = (String) viewController.getDescription(resourceString(R.string.bkg_tab_bar));
            }
            if (viewController.getDescription(resourceString(R.string.tab_font_tab_title)) != null) {
                this.FONT_TAB_TITLE        = (String) viewController.getDescription(resourceString(R.string.tab_font_tab_title));
            }
            if (viewController.getDescription(resourceString(R.string.tab_color_selector)) != null) {
                this.COLOR_SELECTOR_TAB        = (String) viewController.getDescription(resourceString(R.string.tab_color_selector));
            }

            // Styling is applied only when a view controller exists; otherwise the tab bar keeps
            // its layout appearance.
            tab = view.findViewById(R.id.tab_frag);
            // A value starting with "#" is parsed as a colour; any other value is looked up as a
            // drawable name through assetManager.
            if (TAB_BACKGROUND.startsWith("#")) {
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            } else {
                tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
            }
            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_SELECTOR_TAB));
            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected List<String> getTabTitles() {
        // Each child index is resolved through the AppStructure singleton, and that child's title
        // is added, in the order of the index list. Callers must have a non-null viewController.
        List<Integer> childArray = (List<Integer>) viewController.getDescription(getActivity().getResources().getString(R.string.default_view_controllers));
        List<String> tabTitles = new ArrayList<>();
        for (int childIdx: childArray) {
            ViewControllerDescription child = AppStructure.getInstance().getViewControllerDescription(childIdx);
            tabTitles.add((String) child.getDescription(getActivity().getResources().getString(R.string.default_title)));
        }
        return tabTitles;
    }
    /**
     * Small trick to allow the use of custom tab title.
     * Use a list with the same size as the tabtitle list with an empty element
     */
    protected List<Drawable> workaroundTabTitle() {
        // The list holds one null per title; for example 3 titles give [null, null, null].
        List<String> titles = getTabTitles();
        List<Drawable> empty = new ArrayList<>();
        for (String i : titles) {
            empty.add(null);
        }
        return empty;
    }

    protected void setMapBeaconFragmentWithTourIdx(int tourIdx) {
        // Counts every fragment so the position matches the pager page index. For example, with
        // [A, B, MapBeacon(tour 5)] and a beacon of tour 5, the pager moves to page 2.
        int position = 0;

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof MapBeaconFragment) {

                MapBeaconFragment mapBeaconFragment = (MapBeaconFragment) fragment;
                Beacon closestBeacon = ((MainActivity) getActivity()).getCandidateBeacon();
                // The pager switches only when the activity's candidate beacon differs, by
                // reference, from the last one that caused a switch, so repeated detections of the
                // same beacon do not re-select the page.
                if (mapBeaconFragment.getTourIdx() == tourIdx && closestBeacon != currentBeacon) {
                    currentBeacon = closestBeacon;
                    pager.setCurrentItem(position);
                    return;
                }
            }
            position++;
        }
    }


    /**
     * Holds the last beacon that moved the pager; it starts null, so the first matching beacon
     * always triggers a move.
     */
    private Beacon currentBeacon = null;

    @Override
    public void onBeaconDetected(Beacon beacon) {
        setMapBeaconFragmentWithTourIdx(beacon.tour_idx);
    }

    @Override
    public void noBeaconDetected() {
        //do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any landscape configuration makes the activity request portrait orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}

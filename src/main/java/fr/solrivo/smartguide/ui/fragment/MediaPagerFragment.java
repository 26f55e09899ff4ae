/*
 * Inflates the gallery layout, applies the background from the class style, then reads the view
 * controller and POI from the arguments to build the list of media idxs and one image page per
 * idx. That list feeds both the pager and the "page / count" counter, which a page-change listener
 * keeps in step. Image pages report taps through onViewClicked, which shows or hides the counter.
 * The layout has to be inflated before initDesign and initContentViews, since both look up views
 * in it.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery of a POI's images, full screen and swipeable, one MediaImageFragment per image,
 * starting at media_pager_position. With media_pager_display_only_additional_medias (the default)
 * only the additional images are shown, otherwise the main image comes first. It is opened with
 * the POI (extra_restricted_tour_poi) next to its view controller.
 */
public class MediaPagerFragment extends BaseFragment implements MediaImageFragment.MediaImageListener {

    /**
     * Root of the inflated layout; initDesign and initContentViews find their views in it, so it
     * must be set before either runs.
     */
    protected View view;
    protected ViewControllerDescription viewController;
    protected RestrictedTourPOI restrictedTourPOI;
    protected SMAViewPager pager;
    protected TextView counter;

    /**
     * Clamped to the range of built pages at the end of initContentViews.
     */
    protected int position = 0;
    protected boolean displayOnlyAdditionalMedias = true;
    /**
     * Media idxs in page order; showCounter takes its size as the total, so it must match the
     * pager's fragments.
     */
    protected List<Integer> mediasIdx = new ArrayList<>();

    /**
     * A value starting with "#" is drawn as a colour, anything else is loaded as a drawable by
     * that name.
     */
    protected String BACKGROUND = "#000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media_pager, container, false);
        // Background first, content second, both after the inflate above.
        initDesign(getClass().getSimpleName());
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle args = getArguments();
        if (args != null) {
            viewController = (ViewControllerDescription) args.getSerializable("extra_view_controller");
            restrictedTourPOI = (RestrictedTourPOI) args.getSerializable("extra_restricted_tour_poi");
        }
        // Without either argument no pager is built and the counter stays unset, so only the
        // background shows.
        if (viewController == null || restrictedTourPOI == null) {
            return;
        }
        if (viewController.getDescription(resourceString(R.string.media_pager_position)) != null) {
            position = (Integer) viewController.getDescription(resourceString(R.string.media_pager_position));
        }
        if (viewController.getDescription(resourceString(R.string.media_pager_display_only_additional_medias)) != null) {
            displayOnlyAdditionalMedias = (Boolean) viewController.getDescription(resourceString(R.string.media_pager_display_only_additional_medias));
        }

        mediasIdx = new ArrayList<>();
        // The main photo is page one when additional-only mode is off.
        if (!displayOnlyAdditionalMedias && restrictedTourPOI.mainPhoto() != null) {
            mediasIdx.add(restrictedTourPOI.mainPhoto().idx);
        }
        // Only additional roles whose media is an image or image-video count, and roles with no
        // media are skipped, so there can be fewer pages than roles.
        for (Media.MediaRole role : restrictedTourPOI.medias_roles) {
            if (role.role == Media.MediaRoleType.MediaRoleAdditional && role.media != null
                    && (role.media.media_category == Media.MediaCategory.MediaCategoryImage
                    || role.media.media_category == Media.MediaCategory.MediaCategoryImageVideo)) {
                mediasIdx.add(role.media_idx);
            }
        }

        List<Fragment> fragments = new ArrayList<>();
        for (Integer mediaIdx : mediasIdx) {
            Bundle mediaArgument = new Bundle();
            mediaArgument.putSerializable("extra_view_controller", StructureManager.getImageViewController(requireActivity().getApplicationContext(), mediaIdx, 0, restrictedTourPOI.title));
            // Every image page gets this screen's app session idx.
            mediaArgument.putInt("extra_app_session_idx", appSessionIdx);
            Fragment media = new MediaImageFragment();
            media.setArguments(mediaArgument);
            fragments.add(media);
        }

        counter = view.findViewById(R.id.media_pager_counter);
        pager = view.findViewById(R.id.media_pager);
        // The child fragment manager ties the image pages' lifecycle to this fragment.
        pager.fragmentManager(getChildFragmentManager()).setFragments(fragments).create();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showCounter(page);
            }
        });
        // A position past the last image opens the last one.
        position = Math.max(0, Math.min(position, fragments.size() - 1));
        // Example: position 7 with 5 images gives min(7, 4) = 4, the fifth image; with no images
        // min gives -1 and max raises it to 0.
        pager.setCurrentItem(position, false);
        showCounter(position);
    }

    /**
     * Shows "page / count", for example "2 / 5".
     */
    private void showCounter(int page) {
        if (counter != null) {
            // An empty list shows a blank counter rather than "1 / 0".
            counter.setText(mediasIdx.isEmpty() ? "" : (page + 1) + " / " + mediasIdx.size());
        }
    }

    @Override
    protected void initDesign(String className) {
        ClassStyleDescription classStyleDescription = AppStructure.getInstance().getClassStyleDescription(className);
        // Falls back to the style registered under the fully qualified class name.
        if (classStyleDescription == null) {
            classStyleDescription = AppStructure.getInstance().getClassStyleDescription(getClass().getName());
        }
        if (classStyleDescription != null && classStyleDescription.getDescription(resourceString(R.string.media_bkg)) != null) {
            BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.media_bkg));
        }
        View background = view.findViewById(R.id.background);
        if (background != null) {
            if (BACKGROUND.startsWith("#")) {
                background.setBackground(assetManager.getColorDrawable(BACKGROUND));
            } else {
                background.setBackground(assetManager.getDrawable(BACKGROUND));
            }
        }
    }

    /**
     * A tap on an image shows or hides the counter.
     */
    @Override
    public void onViewClicked(boolean isUIVisible) {
        if (counter != null) {
            // Flips from the counter's current visibility; the isUIVisible argument is not read.
            counter.setVisibility(counter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}

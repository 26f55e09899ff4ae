/*
 * Shows a tour's map image as a horizontal panorama that scrolls without end, with tappable pins
 * for the tour's POIs. The arguments name a tour, and the media of that tour's map is drawn twice,
 * side by side. After the first layout measures the container, two pins are placed for each
 * matching map point, one over each copy. A scroll listener then jumps back by half the container
 * width near either end. Tapping a pin stores the POI and tour indexes and shows a single callout
 * with the POI title; tapping the callout opens that POI, and tapping the container closes it.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;

import java.util.Objects;

public class PanoramaFragment extends BaseFragment {

    /**
     * Inflated root; the container and scroll view are always looked up through it, so it must be
     * set before init runs.
     */
    private LinearLayout view;
    private HorizontalScrollView scrollView;
    /**
     * Read in onCreate from the arguments; when it is null, onCreateView shows an empty panorama.
     */
    private ViewControllerDescription viewController;

    /**
     * At most one callout exists at a time: every path that shows a new one first removes the
     * current one when calloutVisible is true.
     */
    private CalloutView calloutView;
    private boolean calloutVisible = false;
    /**
     * Written by a pin tap just before showCallout, which reads currentPoi for the title; the
     * callout's click handler reads both to choose what to open.
     */
    private int currentPoi = 0;
    private int currentTour = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.viewController = (ViewControllerDescription) bundle.getSerializable("extra_view_controller");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = (LinearLayout) inflater.inflate(R.layout.fragment_panorama, container, false);

        // Resolves the tour index to the tour, then its map, then the media of the map's media
        // role; only a non-null media starts the panorama.
        if (viewController != null) {

            int tourIdx = (int) viewController.getDescription(resourceString(R.string.global_tour));
            Tour tour = AppContent.getInstance().getTour(tourIdx);
            Map map = AppContent.getInstance().getMap(tour.map_idx);
            Media media = AppContent.getInstance().getMedia(map.media_role.media_idx);
            if (media != null) {
                init(media.filename);
            }
        }

        return this.view;
    }

    @Override
    protected void initDesign(String className) {

    }

    @Override
    protected void initContentViews() {

    }

    /**
     * Wraps the scroll position by half the container width. Direction 0 (past the last quarter)
     * goes to the first quarter, direction 1 (before the first quarter) goes to the last quarter,
     * and any other value does nothing. With containerWidth 2000, crossing 1500 jumps to 500 and
     * dropping below 500 jumps to 1500, a shift of 1000, the same offset that separates the left
     * and right pin of each POI.
     */
    private void loop(int dir, int containerWidth) {

        switch (dir) {
            case 0:
                scrollView.setScrollX(containerWidth / 4);
                break;
            case 1:
                scrollView.setScrollX(containerWidth - containerWidth / 4);
                break;

        }

    }

    private void init(String imageName) {

        // Sizes are known only after layout, so this waits for the first global layout and removes
        // itself at once, which makes the pins and the scroll listener get installed a single
        // time.
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                PanoramaFragment.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout container = PanoramaFragment.this.view.findViewById(R.id.fragment_panorama_container);

                int containerWidth = container.getMeasuredWidth();
                int containerHeight = container.getMeasuredHeight();

                initPanorama(containerWidth, containerHeight);

            }
        });

        scrollView = this.view.findViewById(R.id.fragment_panorama_scroll_view);

        RelativeLayout container = this.view.findViewById(R.id.fragment_panorama_container);
        // A tap on the bare container closes the open callout; pins have their own click
        // listeners.
        container.setOnClickListener(v -> {

            if (calloutVisible) {
                container.removeView(calloutView);
                calloutVisible = false;
            }

        });

        ImageView imageViewLeft = this.view.findViewById(R.id.imageLeft);
        ImageView imageViewRight = this.view.findViewById(R.id.imageRight);

        // Both image views get the same drawable, so the right half repeats the left one; this is
        // what lets loop jump by half the width with no visible change.
        String imageNameToLoad = Utils.getImageNameToLoad(imageName, 5, assetManager);
        SMADrawable drawable = assetManager.getDrawable(imageNameToLoad);

        imageViewLeft.setImageDrawable(drawable);
        imageViewRight.setImageDrawable(drawable);

        imageViewLeft.setAdjustViewBounds(true);
        imageViewRight.setAdjustViewBounds(true);

    }

    /**
     * Runs once with the measured size. It adds the pins, starts in the middle (1000 for a width
     * of 2000, between the 500 and 1500 thresholds) and then attaches the wrap listener.
     */
    private void initPanorama(int containerWidth, int containerHeight) {

        initPOIs(containerWidth, containerHeight);

        scrollView.setScrollX(containerWidth / 2);
        scrollView.setSmoothScrollingEnabled(true);

        // View.setOnScrollChangeListener exists only from API 23; older devices use the tree
        // observer's scroll callback and read the position themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {

                if (scrollX > containerWidth - containerWidth / 4) {
                    loop(0, containerWidth);
                } else if (scrollX < containerWidth / 4) {
                    loop(1, containerWidth);
                }

            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {

                int scrollX = scrollView.getScrollX();

                if (scrollX > containerWidth - containerWidth / 4) {
                    loop(0, containerWidth);
                } else if (scrollX < containerWidth / 4) {
                    loop(1, containerWidth);
                }

            });
        }

    }

    /**
     * Adds two 25 dp pins for each map point that lies on the tour's map, for every POI in the
     * tour. map_x and map_y act as fractions: the left pin sits at map_x times half the width, the
     * right pin at the same plus half the width, and both at map_y times the height. With width
     * 2000, height 800, map_x 0.3 and map_y 0.5, the margins are (300, 400) and (1300, 400).
     */
    public void initPOIs(int containerWidth, int containerHeight) {

        int tourIdx = (int) viewController.getDescription(resourceString(R.string.global_tour));
        Tour tour = AppContent.getInstance().getTour(tourIdx);

        RelativeLayout container = this.view.findViewById(R.id.fragment_panorama_container);

        for (Integer tourPoiIdx : tour.pois_idx) {

            POI poi = AppContent.getInstance().getPOI(tourPoiIdx);
            if (poi.map_points.size() > 0) {
                for (Map.MapPoint mapPoint : poi.map_points) {
                    if (mapPoint.map_idx == tour.map_idx) {

                        /*** PIN LEFT ***/

                        // Create an ImageView to render the POI Pin
                        ImageView poiPinImageViewLeft = new ImageView(this.getActivity().getApplicationContext());
                        RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams(Utils.dpToPx(this.getActivity().getApplicationContext(), 25), Utils.dpToPx(this.getActivity().getApplicationContext(), 25));
                        poiPinImageViewLeft.setImageDrawable(assetManager.getDrawable("map_pin.png"));

                        // Set the Pin position onto the Map
                        double posX = mapPoint.map_x;
                        double posY = mapPoint.map_y;

                        int marginLeft = (int) (posX * (containerWidth / 2));
                        int marginTop = (int) (posY * containerHeight);

                        layoutParamsLeft.setMargins(marginLeft, marginTop, 0, 0);
                        poiPinImageViewLeft.setLayoutParams(layoutParamsLeft);

                        /*** PIN RIGHT ***/

                        // Create an ImageView to render the POI Pin
                        ImageView poiPinImageViewRight = new ImageView(this.getActivity().getApplicationContext());
                        RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams(Utils.dpToPx(this.getActivity().getApplicationContext(), 25), Utils.dpToPx(this.getActivity().getApplicationContext(), 25));
                        poiPinImageViewRight.setImageDrawable(assetManager.getDrawable("map_pin.png"));

                        // Set the Pin position onto the Map
                        marginLeft = (int) (posX * (containerWidth / 2) + containerWidth / 2);

                        layoutParamsRight.setMargins(marginLeft, marginTop, 0, 0);
                        poiPinImageViewRight.setLayoutParams(layoutParamsRight);

                        /*** ADD ***/

                        container.addView(poiPinImageViewLeft);
                        container.addView(poiPinImageViewRight);

                        // Both pins of a POI share this logic: close any open callout, store the
                        // POI and tour, then anchor a new callout to the copy that was tapped.
                        poiPinImageViewLeft.setOnClickListener(v -> {

                            if (calloutVisible) {
                                container.removeView(calloutView);
                                calloutVisible = false;
                            }

                            // Show the callout
                            currentPoi = poi.idx;
                            currentTour = tour.idx;
                            showCallout(v);

                        });

                        poiPinImageViewRight.setOnClickListener(v -> {

                            if (calloutVisible) {
                                container.removeView(calloutView);
                                calloutVisible = false;
                            }

                            // Show the callout
                            currentPoi = poi.idx;
                            currentTour = tour.idx;
                            showCallout(v);

                        });
                    }
                }
            }
        }

    }

    /**
     * Scrolls the pin toward the middle of the screen, then adds a new callout above it. The
     * callout is added INVISIBLE because its width, and so its centered position, is known only
     * after layout.
     */
    public void showCallout(View pinView) {

        calloutVisible = true;

        // Read current screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        POI poi = AppContent.getInstance().getPOI(currentPoi);

        // Set the scrollview position
        scrollView.setScrollX((int) pinView.getX() - screenWidth / 2);

        RelativeLayout container = this.view.findViewById(R.id.fragment_panorama_container);

        // Create callout view
        calloutView = new CalloutView(this.getActivity().getApplicationContext());
        RelativeLayout.LayoutParams layoutParamsCallout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(this.getActivity().getApplicationContext(), 35));
        RelativeLayout.LayoutParams layoutPinParams = (RelativeLayout.LayoutParams) pinView.getLayoutParams();

        // Customize callout with the arrow
        ImageView poiDisclosureImageView = calloutView.findViewById(R.id.callout_view_image);
        poiDisclosureImageView.setImageDrawable(assetManager.getDrawable("map_disclosure.png"));

        // Add callout to the container
        calloutView.setVisibility(View.INVISIBLE);
        container.addView(calloutView);

        // Center the callout on the Pin
        Context applicationContext = this.getActivity().getApplicationContext();
        // The first call comes while the callout is still INVISIBLE: it places the callout with
        // the width measured so far, sets the title and reveals it. The relayout this causes calls
        // the listener again.
        calloutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { @Override public void onGlobalLayout() {
            // Second pass (the title is measured): the last placement, else setLayoutParams relays out forever.
            if (calloutView.getVisibility() == View.VISIBLE) calloutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Centers the callout on the pin: with a pin left margin of 300, a pin width of 60 and
            // a callout width of 200, the left margin is 300 - 100 + 30 = 230. The top is the
            // pin's top margin minus 30 dp.
            int marginLeftCallOut = layoutPinParams.leftMargin - calloutView.getWidth() / 2;
            int marginTopCallOut = layoutPinParams.topMargin - Utils.dpToPx(applicationContext, 30);

            layoutParamsCallout.setMargins(marginLeftCallOut + (pinView.getWidth() / 2), marginTopCallOut, 0, 0);
            calloutView.setText(poi.title);
            calloutView.setLayoutParams(layoutParamsCallout);
            calloutView.setVisibility(View.VISIBLE);
        }});

        calloutView.setOnClickListener(v -> {

            // The tap navigates only when both stored indexes are above 0; otherwise the callout
            // stays open. On success, the POI captured when the callout was shown replaces this
            // fragment, and the callout is removed.
            if (currentPoi > 0 && currentTour > 0) {
                Tour tour = AppContent.getInstance().getTour(currentTour);
                ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(StructureManager.getPOIViewController(this.getActivity().getApplicationContext(), poi.title, poi.player_type, tour.idx, poi.idx));
                container.removeView(calloutView);
                calloutVisible = false;
            }

        });

    }
}

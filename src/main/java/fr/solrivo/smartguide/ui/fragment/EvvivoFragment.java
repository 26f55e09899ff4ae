/*
 * Runs an Evvivo image-recognition session inside a fragment, drawing through a GL surface that
 * this fragment builds itself, and opens a POI screen when a known image is seen. initContentViews
 * reads the licence key from the view-controller description, asks for camera permission and
 * starts the SDK. It then loads tracker.wtc from the session's storage location, and once that
 * load finishes it creates an image tracker with this fragment as listener. When the SDK calls
 * onRenderExtensionCreated, the renderer, surface view and driver are built and the view is added
 * to ar_layout; onResume and onPause forward to all three. A recognized target opens its POI
 * through MainActivity, at most once per onResume.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.evvivo.CustomSurfaceView;
import fr.solrivo.smartguide.utils.evvivo.Driver;
import fr.solrivo.smartguide.utils.evvivo.GLRenderer;

import org.slf4j.LoggerFactory;

/**
 * Hosts the Evvivo native SDK with external rendering, and opens the matching POI screen when an
 * image target from tracker.wtc is recognized.
 */
public class EvvivoFragment extends BaseFragment implements ImageTrackerListener, ExternalRendering {

    /**
     * Fallback key, replaced by the description's value when that value is present and non-empty;
     * being static, a replaced key stays in place for later instances.
     */
    private static String MY_SDK_LICENSE_KEY = "YOUR_EVVIVO_LICENSE_KEY";
    private static String TAG                = "EvvivoFragment";

    /**
     * mDriver, mGLRenderer and mView stay null until the SDK calls onRenderExtensionCreated;
     * onResume, onPause and onDestroy then use or clear them.
     */
    private Driver             mDriver;
    private GLRenderer         mGLRenderer;
    private EvvivoSDK        mEvvivoSDK;
    private CustomSurfaceView  mView;
    protected View               view;
    protected ViewControllerDescription viewController;
    /**
     * Held in a field so the loading callback's onFinish can hand the loaded collection to
     * createImageTracker.
     */
    private TargetCollectionResource mTargetCollectionResource;
    /**
     * Set by the first recognition's swap, so recognitions queued behind it open nothing more;
     * cleared when the screen is shown again.
     */
    private boolean mPoiOpened;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        // The layout must be inflated before initContentViews starts the SDK, because
        // onRenderExtensionCreated adds the surface into this view's ar_layout.
        view = inflater.inflate( R.layout.fragment_evvivo, container, false );
        initContentViews();
        initDesign(getClass().getSimpleName());
        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle bundle = this.getArguments();
        // Without arguments, no SDK, licence key or tracker is set up at all.
        if(bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable("extra_view_controller");
            // The key is looked up under the string resource's value and is used only when it is
            // neither null nor the empty string.
            if (viewController.getDescription(resourceString(R.string.evvivo_license_key))!= null && !"".equals(viewController.getDescription(resourceString(R.string.evvivo_license_key)))) {
                MY_SDK_LICENSE_KEY = (String) viewController.getDescription(resourceString(R.string.evvivo_license_key));
            }
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                // The permission request does not block, so the SDK is created straight after it
                // whatever the user answers.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            }

            mEvvivoSDK = new EvvivoSDK(this);
            NativeStartupConfiguration config = new NativeStartupConfiguration();

            config.setLicenseKey( MY_SDK_LICENSE_KEY );
            config.setCameraPosition( CameraSettings.CameraPosition.BACK );
            config.setCameraResolution( CameraSettings.CameraResolution.AUTO );

            mEvvivoSDK.onCreate( getActivity().getApplicationContext(), getActivity(), config );
            String arActivityPath;
            String assetsDirectory;
            // storage type: 1 = assets, 2 = external public storage, 3 = external private storage
            switch (assetManager.getDefaultStorageType()) {
                // Storage type 2 reads from public external storage and 3 from private external
                // storage; type 1 and any other value fall back to the assets location.
                case 2:
                    assetsDirectory = assetManager.getExternalPublicStorageSuffix();
                    break;
                case 3:
                    assetsDirectory = assetManager.getExternalPrivateStorageSuffix();
                    break;
                case 1:
                    assetsDirectory = assetManager.getAssetsSuffix();
                    break;
                default:
                    assetsDirectory = assetManager.getAssetsSuffix();
            }
            // The suffix and the extension directory are joined with no separator added, so each
            // must carry its own trailing slash before "tracker.wtc" is appended.
            arActivityPath = assetsDirectory + assetManager.getExtensionDirectory();
            mTargetCollectionResource = mEvvivoSDK.getTrackerManager().createTargetCollectionResource( arActivityPath + "tracker.wtc", new TargetCollectionResourceLoadingCallback() {
                @Override
                public void onFinish() {
                    // The tracker is only created once the collection has finished loading; this
                    // fragment receives its callbacks.
                    mEvvivoSDK.getTrackerManager().createImageTracker( mTargetCollectionResource, EvvivoFragment.this,null );
                }

                @Override
                public void onError( int errorCode, String errorMessage ) {
                    // On a load error no tracker is ever created, so onImageRecognized is never
                    // reached for this screen.
                    Log.e(TAG, "Failed to load target collection resource. Reason: "+errorMessage);
                    LoggerFactory.getLogger( EvvivoFragment.class).error("Failed to load target collection resource. Reason: "+errorMessage);
                }
            });
        }
    }

    @Override
    protected void initDesign(String tag) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so that, after coming back to this screen, a new recognition can
        // open a POI again.
        mPoiOpened = false;
        mEvvivoSDK.onResume();
        mView.onResume();
        mDriver.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mEvvivoSDK.onPause();
        mView.onPause();
        mDriver.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared before the SDK is destroyed; afterwards every reference is dropped
        // so nothing SDK-related outlives the fragment.
        mEvvivoSDK.clearCache();
        mEvvivoSDK.onDestroy();

        mEvvivoSDK = null;
        mDriver = null;
        view = null;
        mGLRenderer = null;
        mView = null;
        mTargetCollectionResource = null;
    }

    @Override
    public void onRenderExtensionCreated( RenderExtension renderExtension ) {

        // The renderer wraps the SDK's render extension, the surface view draws with it, and the
        // driver runs the view; all three are built together here.
        mGLRenderer = new GLRenderer( renderExtension );
        mView = new CustomSurfaceView(getActivity().getApplicationContext(), mGLRenderer);
        mDriver = new Driver( mView, 12 );

        ((LinearLayout) view.findViewById(R.id.ar_layout)).addView( mView );
    }

    @Override
    public void onTargetsLoaded( ImageTracker imageTracker ) {
        Log.d( TAG, "Image tracker loaded" );
    }

    @Override
    public void onErrorLoadingTargets( ImageTracker imageTracker, int errorCode, String errorMessage ) {
        Log.e(TAG, "Unable to load image tracker. Reason: "+errorMessage);
        LoggerFactory.getLogger( EvvivoFragment.class ).debug("Unable to load image tracker. Reason: "+errorMessage);

    }

    @Override
    public void onImageRecognized( ImageTracker imageTracker, ImageTarget imageTarget ) {
        // target names carry the POI index after the first underscore
        if (imageTarget.getName() != null && imageTarget.getName().split("_").length >= 2 ) {
            try {
                // The index is the text between the first and second underscore, so "x_7" and
                // "x_7_b" both give 7; a non-numeric part such as "x_a" throws and is caught
                // below.
                final int poiIndex = Integer.parseInt(imageTarget.getName().split("_")[1]);
                // The POI is built here, on the callback's thread; the posted Runnable only reads
                // its title, player type, tour index and index.
                final RestrictedTourPOI poi = new RestrictedTourPOI(AppContent.getInstance().getPOI(poiIndex), 0);
                // The fragment swap is posted to the UI thread, so it runs there whichever thread
                // delivers this callback; only the first recognition since onResume swaps.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPoiOpened) {
                            return;
                        }
                        // Set before replaceFragment, so any recognitions already posted return at
                        // the check above.
                        mPoiOpened = true;
                        ((MainActivity) getActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, poi.tour_idx, poi.idx));
                    }
                });
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExtendedTrackingQualityChanged( ImageTracker imageTracker, ImageTarget imageTarget, int oldQuality, int newQuality ) {

    }

    @Override
    public void onImageTracked( ImageTracker imageTracker, ImageTarget imageTarget ) {
    }

    @Override
    public void onImageLost( ImageTracker imageTracker, ImageTarget imageTarget ) {
    }
}

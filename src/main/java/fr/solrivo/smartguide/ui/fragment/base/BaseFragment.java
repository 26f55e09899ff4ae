package fr.solrivo.smartguide.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.Constants;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.util.ArrayList;

import org.slf4j.LoggerFactory;

/**
 * <b>BaseFragment</b> is the base class for all default fragments
 * <p>
 *   It contains main method to initiate views and content concerning assets, session, other activities
 */
public abstract class BaseFragment extends Fragment{
    /**
     * Through appSessionIdx, it can retrieve the AppSession instance.
     */
    protected int          appSessionIdx      =Constants.Identifiers.HOME_APP_SESSION_IDX;

    /**
     *  Reference to the session
     */
    protected AppSession appSession;

    /**
     * If true, prevents a new activity from being launched until this fragment is resumed again
     */
    protected boolean      newActivityLaunched = false;

    /**
     * Asset manager of the session
     */
    public SMAAssetManager assetManager;

    /**
     * Initiates the session on creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called from onCreate, so the arguments and the host activity are already available to
        // initSession.
        super.onCreate(savedInstanceState);
        initSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard set by startActivitySmartGuide, so a new launch is allowed again after
        // returning here.
        if ( newActivityLaunched ) {
            newActivityLaunched = false;
        }
    }

    /**
     *
     * Method initContentViews : initiate contents of the view. Modifies it if needed
     *
     */
    protected abstract void initContentViews();

    /**
     *
     * Method initDesign : initiate design of the view.
     *
     */
    protected abstract void initDesign(String tag);

    /**
     * Get string from string.xml, or null if the resource is not a string
     */
    public String resourceString(int res) {
        // getResourceTypeName throws Resources.NotFoundException for an unknown id instead of
        // returning null.
        if (this.getResources().getResourceTypeName(res).equals("string")) {
            return this.getResources().getString(res);
        } else {
            return null;
        }
    }

    /**
     * Retrieves the session index from the arguments or from the MainActivity, then loads the session
     * and its asset manager from MainApp.
     */
    public void initSession() {
        Bundle bundle = this.getArguments();
        // An index passed in the arguments wins over MainActivity; with neither, the index stays
        // 0.
        if (bundle != null && bundle.getSerializable("extra_app_session_idx") != null) {
            // The cast unboxes an Integer; any other Serializable type throws ClassCastException.
            appSessionIdx = (int) bundle.getSerializable("extra_app_session_idx");
        } else if (this.getActivity() instanceof MainActivity) {
            appSessionIdx = ((MainActivity) this.getActivity()).getSessionIdx();
        }
        Log.d("BaseFragment", "appSessionIdx : "+appSessionIdx);
        LoggerFactory.getLogger(BaseFragment.class).debug("appSessionIdx : "+appSessionIdx);
        this.appSession     = MainApp.getSession(appSessionIdx);
        // appSession is dereferenced at once, so MainApp must hold a session for this index.
        this.assetManager = appSession.assetManager;
        initFavorites();
    }

    /**
     * Starts new activity of class activitySmartGuide, passing the extras and the session index.
     *
     * Param activitySmartGuide : activity's class
     * Param extras : set of data to use in
     *
     */
    public void startActivitySmartGuide(Class activitySmartGuide, Bundle extras) {
        startActivitySmartGuide(activitySmartGuide,extras,appSessionIdx);
    }
    private void startActivitySmartGuide(Class activitySmartGuide, Bundle extras, int idxSession) {
        // Repeated calls are ignored until onResume clears the flag, so a double tap launches one
        // activity.
        if (!newActivityLaunched) {
            newActivityLaunched = true;
            Intent intent = new Intent(getActivity(), activitySmartGuide);
            // The caller's extras bundle is modified and must not be null.
            extras.putInt("extra_app_session_idx", idxSession);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Starts new activity without keeping it in the history stack
     * @param activitySmartGuide: activity class
     * @param extras: set of data to use in
     */
    public void startActivitySmartGuideNoHistory(Class activitySmartGuide, Bundle extras){
        // Unlike startActivitySmartGuide, this has no newActivityLaunched guard.
        Intent intent = new Intent(getActivity(), activitySmartGuide);
        extras.putInt("extra_app_session_idx", appSessionIdx);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Expects a fully qualified class name; an unknown name is only printed and nothing starts.
     */
    protected void startActivitySmartGuide(String activitySmartGuide, Bundle extras,int idxSession){
        try {
            startActivitySmartGuide(Class.forName(activitySmartGuide), extras,idxSession);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Favorites are "/"-separated entries, and the POI index is taken after the first colon:
     * "a:3/b:7" gives POIs 3 and 7. An entry without a colon or with a non-numeric index throws.
     */
    public void initFavorites(){
        String favorites = Favorites.getFavorites();
        if(!favorites.isEmpty()){
            String[] values = favorites.split("/");
            for(Tour tour : AppContent.getInstance().getTours()){
                // A tour with idx -1 is the favorites tour; if one exists the whole method
                // returns, so it is built once and not refreshed.
                if(tour.idx==-1)
                    return;
            }

            Tour tour = new Tour();
            tour.pois_idx = new ArrayList<>();
            tour.idx = -1;
            tour.title = "Favorites";
            tour.summary = "Favorite POIs";

            for(String value : values) {
                if (!value.isEmpty()) {
                    String[] info = value.split(":");
                    POI poi = AppContent.getInstance().getPOI(Integer.parseInt(info[1]));
                    // Indices with no matching POI are skipped.
                    if (poi!=null) {
                        tour.pois_idx.add(poi.idx);
                    }
                }
            }

            AppContent.getInstance().getTours().add(tour);
        }
    }
}

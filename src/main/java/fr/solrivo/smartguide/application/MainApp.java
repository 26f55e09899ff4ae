/*
 * Starts the application: on creation it prepares shared preferences, a device identifier, crash
 * logging, the main guide session and the app language, and installs an RxJava error handler.
 * getNewSession builds a session. It reads the structure, description and content JSON through a
 * fresh SMAAssetManager into global singletons, numbers the POIs and applies analytics,
 * notification and beacon options. Only then does it construct the AppSession that reads those
 * singletons. Because the singletons are global, building any session replaces the data seen
 * through them by every earlier session. Sessions are kept in the static appSessionList and found
 * by index with getSession.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.yariksoffice.lingver.Lingver;

import fr.solrivo.smartguide.BuildConfig;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.beacon.BeaconRegion;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.notifications.CustomFirebaseMessagingService;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Global application class. Contains the configuration for the application sessions
 * and the main session.
 */
public class MainApp extends MultiDexApplication {

    public boolean isTwoStep = false;
    public String currentPackageHash = null;
    /**
     * A session with this index reads its content from a locale subfolder in getNewSession.
     */
    public static int mainSessionIdx = Constants.Identifiers.HOME_APP_SESSION_IDX;
    /**
     * Updated only when a session with index 0 is built and its description parses.
     */
    public static boolean isInSitu = false;
    /**
     * Created in onCreate; until then getSession returns null.
     */
    public static List<AppSession> appSessionList;
    public static String APP_PACKAGE_NAME;
    /**
     * Assigned first in onCreate, because getAssetManager and getNewSession read it.
     */
    private static MainApp instance;

    /**
     * Filled from the description by getNewSession; the token is copied along with the id whenever
     * the id is non-null.
     */
    public static String estimoteAppId;
    public static String estimoteAppToken;

    /**
     * Set when getNewSession starts the messaging service. A later session that starts it again
     * overwrites this reference, and onTerminate stops only the one stored last.
     */
    private Intent notificationServiceIntent = null;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Preferences must be ready before setLogPattern and the session code read them.
        SharedPref.init(this);

        setLogPattern();
        registerErrorHandler();

        // Must be set before getNewSession, which compares it with a package name.
        APP_PACKAGE_NAME = getApplicationContext().getPackageName();

        appSessionList = new ArrayList<>();
        // The main session uses an empty root directory, so no extension directory is set, and
        // storage type 1.
        appSessionList.add(getNewSession(mainSessionIdx, "", 1, this));

        // The guid stays empty when no description or guid was loaded. It is written whenever the
        // stored value is empty, so once a non-empty guid is saved, later descriptions do not
        // change it.
        String applicationGuid = "";
        if (getSession(mainSessionIdx) != null && AppDescription.getInstance() != null && AppDescription.getInstance().guid != null)
            applicationGuid = AppDescription.getInstance().guid;

        if (SharedPref.read("applicationGuid", "").isEmpty()) SharedPref.write("applicationGuid", applicationGuid);

        // Uses the saved locale, or the first entry of APP_LOCALES when none is saved.
        // getNewSession reads the same key to pick the content folder.
        Lingver.init(this, SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0]));

        // errors handler
        RxJavaPlugins.setErrorHandler(e -> {
            // RxJava wraps errors that could not reach a subscriber in UndeliverableException, so
            // the inner exception is unwrapped before its type is tested.
            if (e instanceof UndeliverableException)
                e = e.getCause();

            // Network and interrupt errors are dropped without any action.
            if ((e instanceof IOException) || (e instanceof SocketException)) {
                return;
            }

            if (e instanceof InterruptedException)
                return;

            // These exception types are passed to the current thread's uncaught handler; any other
            // type reaches the end of the lambda and is ignored.
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }

            if (e instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Non-null only when getNewSession started the messaging service.
        if (notificationServiceIntent != null) {
            stopService(notificationServiceIntent);
        }
    }

    /**
     * Instantiate a new session
     *
     * @param idx        the index of the session
     * @param context    the context
     * @return the newly created session
     */
    public static AppSession getNewSession(int idx, String rootDirectory, int storageType, Context context) {
        // Uses the default structure and content file names.
        return getNewSession(idx, rootDirectory, storageType, context, "app_structure.json", "app_content.json");
    }

    /**
     * @param idx        the index of the session
     * @param rootDir    a custom root directory to read the json files from
     * @param context    the context
     * @param fileStruct a custom structure file
     * @param fileCont   a custom content file
     * @return the newly created session
     */
    public static AppSession getNewSession(int idx, String rootDir, int storageType, Context context, String fileStruct, String fileCont) {

        // Each session gets its own asset manager. A non-empty rootDir becomes an extension
        // directory with a trailing slash, for example "tour2" becomes "tour2/".
        SMAAssetManager assetManager = getAssetManager(storageType);
        if (rootDir != null && rootDir.length() > 0)
            assetManager.setExtensionDirectory(rootDir + "/");

        // These setInstance calls replace the global singletons, so every reader from here on sees
        // this session's files.
        AppStructure.setInstance((AppStructure) Utils.parseJson(fileStruct, AppStructure.class, assetManager));

        AppDescription.setInstance((AppDescription) Utils.parseJson("app_description.json", AppDescription.class, assetManager));

        // Only the main session reads its content from a locale folder, for example
        // "fr/app_content.json" with the default locale; other sessions read fileCont as given.
        AppContent.setInstance((AppContent) Utils.parseJson(
                (idx == mainSessionIdx ? SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0]) + "/" + fileCont
                        : fileCont), AppContent.class, assetManager));

        if (AppContent.getInstance() != null) {
            // Numbers POIs with one counter across all tours, in tour order. Missing POIs are
            // skipped without using a number. With tours [5,7] and [9], POIs 5, 7 and 9 get 1, 2
            // and 3, and each of their map points gets that number as its title. A POI listed in
            // two tours keeps the number from the later one.
            int map_count = 1;
            for (Tour tour : AppContent.getInstance().getTours()) {
                for (int poi_idx : tour.pois_idx) {
                    POI poi = AppContent.getInstance().getPOI(poi_idx);
                    if (poi != null) {
                        poi.poi_index = map_count;
                        for (Map.MapPoint mp : poi.map_points)
                            mp.title = String.valueOf(map_count);
                        map_count++;
                    }
                }
            }
        }

        // Parsed again here and used only for the in-situ flag.
        AppDescription appDescription = (AppDescription) Utils.parseJson("app_description.json", AppDescription.class, assetManager);
        if (idx == 0 && appDescription != null) {
            isInSitu = appDescription.isInSitu();
        }

        // The messaging service starts only when a Firebase app is initialized and either the
        // package name matches the listed one or the description enables notifications.
        if (!FirebaseApp.getApps(instance).isEmpty()) {
            if (APP_PACKAGE_NAME.equals("fr.solrivo.smartplayer") ||
                    (AppDescription.getInstance() != null && AppDescription.getInstance().notification_enabled)) {
                instance.notificationServiceIntent = new Intent(instance, CustomFirebaseMessagingService.class);
                instance.startService(instance.notificationServiceIntent);
            }
        }

        if (AppDescription.getInstance() != null && AppDescription.getInstance().estimote_app_id != null) {
            estimoteAppId = AppDescription.getInstance().estimote_app_id;
            estimoteAppToken = AppDescription.getInstance().estimote_token;
        }

        BeaconRegion beaconRegion = (BeaconRegion) Utils.parseJson("beacon_region.json", BeaconRegion.class, assetManager);
        // Without a configured provider, analytics starts with "default" and a null key.
        if (AppDescription.getInstance() != null && AppDescription.getInstance().analytics_provider != null)
            AnalyticsUtils.get().start(context, AppDescription.getInstance().analytics_provider, AppDescription.getInstance().analytics_key);
        else AnalyticsUtils.get().start(context, "default", null);

        // The notifications file maps each beacon idx, as a string, to objects keyed by language
        // code, each holding message_title, message_text, button_text and button_url.
        if (AppContent.getInstance() != null && AppContent.getInstance().getBeacons().size() > 0) {
            try {
                String beaconNotifs = assetManager.getString("beacon_notifications.json");
                if (beaconNotifs != null && !beaconNotifs.isEmpty()) {
                    JSONObject beaconNotifications = new JSONObject(assetManager.getString("beacon_notifications.json"));
                    for (Beacon beacon : AppContent.getInstance().getBeacons()) {
                        JSONObject beaconObject = null;
                        try {
                            // A beacon with no entry throws on the first get and leaves
                            // beaconObject null, so it is skipped. The language falls back to "en"
                            // when the description gives none.
                            beaconObject = (JSONObject) beaconNotifications.get(String.valueOf(beacon.idx));
                            beaconObject = (JSONObject) beaconObject.get(AppDescription.getInstance() != null && AppDescription.getInstance().content_language != null
                                    ? AppDescription.getInstance().content_language
                                    : "en");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (beaconObject != null) {
                            // Each field has its own try, so a missing key leaves only that field
                            // unchanged.
                            try {
                                beacon.message_title = beaconObject.get("message_title").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                beacon.message_text = beaconObject.get("message_text").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                beacon.button_text = beaconObject.get("button_text").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                beacon.button_url = beaconObject.get("button_url").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A notifications file that is not a JSON object ends up here before any beacon is
                // updated.
                e.printStackTrace();
            }
        }

        // Built last, because its constructor reads the singletons set above.
        return new AppSession(idx, context, beaconRegion, assetManager);
    }

    /**
     * Finds the session with the specified index
     *
     * @param idx the index you are looking for
     * @return return the session if found, or null
     */
    public static AppSession getSession(int idx) {
        // A linear scan that returns the first session with the index. It returns null before
        // onCreate or when no session matches.
        if (appSessionList != null)
            for (AppSession s : appSessionList)
                if (s.idx == idx)
                    return s;
        return null;
    }

    public static MainApp getInstance() {
        return instance;
    }

    //region Helper functions
    private void setLogPattern() {
        // This prefixes the identifier with the guid when it is not already in it. With guid "g1"
        // and a stored "a1b2c3d4" it becomes "g1 a1b2c3d4"; with an empty guid it stays "a1b2c3d4".
        // The random eight characters are used only when no identifier is stored.
        if (SharedPref.read("applicationGuid", "").isEmpty() || !SharedPref.read("applicationUniqueIdentifier", "defaultApplicationUniqueIdentifier").contains(SharedPref.read("applicationGuid", "")))
            SharedPref.write("applicationUniqueIdentifier", (SharedPref.read("applicationGuid", "") + " " + SharedPref.read("applicationUniqueIdentifier", UUID.randomUUID().toString().substring(0, 8))).trim());
    }

    /**
     * The previous default handler is captured before it is replaced, so the new handler can
     * delegate to it after logging rather than calling itself.
     */
    private void registerErrorHandler() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // fall back to the exception itself when it has no cause
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // The message comes from the thrown exception, but the stack trace comes from its
            // cause when it has one.
            LoggerFactory.getLogger("FATAL EXCEPTION " + t.getName()).error(e.getMessage() + "\n" + Arrays.toString(cause.getStackTrace()));
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        });
    }

    /**
     * Builds a new manager on each call. Types 1 to 3 are set explicitly, and any other value
     * leaves the manager's own default. It needs getInstance, so it works only after onCreate has
     * run.
     */
    public static SMAAssetManager getAssetManager(int storageType) {
        SMAAssetManager assetManager = new SMAAssetManager(MainApp.getInstance());
        switch (storageType) {
            case 1:
                assetManager.setDefaultStorageType(1);
                break;
            case 2:
                assetManager.setDefaultStorageType(2);
                break;
            case 3:
                assetManager.setDefaultStorageType(3);
                break;
        }
        return assetManager;
    }
    //endregion
}

/*
 * Hosts the app's navigation graph and the shared toolbar around it, and routes view-controller
 * descriptions to fragments. onCreate picks a layout and graph from AppStructure's action, then
 * builds the toolbar, home button and container fade, and starts beacon scanning and geofencing
 * from AppContent data. Each destination change sets the flags isPagerTab, isSearchPoiList and
 * isFirstBurgerPage, which the home button, back handling and container fade then read.
 * replaceFragment turns a description's action name into a global navigation action id and passes
 * the description as an argument that the destination listener reads back. In in-situ mode a
 * battery receiver lives from onResume to onPause and restarts at the splash screen once the
 * device is charging.
 */
package fr.solrivo.smartguide.ui.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.findNavController

import com.estimote.proximity_sdk.api.ProximityObserver
import com.estimote.sdk.BeaconManager
import com.yariksoffice.lingver.Lingver

import fr.solrivo.smartguide.BuildConfig
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.beacon.Beacon
import fr.solrivo.smartguide.data.beacon.BeaconMapListener
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.content.RestrictedTourPOI
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.ui.components.burger.SMABurgerManager
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.utils.ActionFinder
import fr.solrivo.smartguide.utils.PermissionManager
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.billing.BillingManager
import fr.solrivo.smartguide.utils.geofence.GeofenceManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle

import java.util.Date

import org.slf4j.LoggerFactory

class MainActivity : BaseActivity() {

    /**
     * Request code for the fine-location request; the same value, 0, is what
     * onRequestPermissionsResult matches, so the two must stay equal.
     */
    private var accessFinePermissionCode: Int = 0
    /**
     * True only in the 2000 ms after a first back press on the first burger page; a second press
     * in that window leaves the activity.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * This flag and the next three are first set in onCreate and then recomputed from the
     * destination id on every navigation, so they always describe the fragment now shown.
     */
    private var isPagerTab: Boolean = false
    private var isBurger: Boolean = false
    private var isFirstBurgerPage: Boolean = false
    private var isSearchPoiList: Boolean = false

    /**
     * Null until onCreate sets a graph; every use goes through a safe call, so navigation calls
     * made before that do nothing.
     */
    private var navController: NavController? = null
    /**
     * The description passed as "extra_view_controller" to the current destination; null when the
     * destination got no such argument.
     */
    private var viewController: ViewControllerDescription? = null
    private var currentDestination: NavDestination? = null

    private var toolbar: LinearLayout? = null
    private var btnHome: ImageButton? = null
    private var btnAction: ImageButton? = null

    internal var beaconDialog: Dialog? = null

    private var switchTitleView: SwitchTitleView? = null
    private var isInApp: Boolean = false

    /**
     * Created only in the burger and list modes, and only when the structure asks for in-app
     * loading; otherwise it stays null.
     */
    var billingManager: BillingManager? = null
    /**
     * Found only in the burger layout; in other modes it stays null and every drawer call is a
     * no-op.
     */
    private var drawerLayout: DrawerLayout? = null

    private var geofenceManager: GeofenceManager? = null
    /**
     * Becomes true as soon as one POI map point has a geofencing radius above zero and is never
     * reset.
     */
    private var geofenceEnabled: Boolean = false

    internal val beaconInterface = BeaconInterface(this)
    /**
     * Cleared in onPause together with disconnecting beaconManager.
     */
    internal var oldSdkBeaconScanStarted = false
    /**
     * Starts as the standard SDK; scanBeaconRegion may switch it to the proximity SDK before the
     * scanner thread is launched.
     */
    var beaconSdk: Int = Constants.Beacon.ESTIMOTE_STANDARD_SDK
    var beaconManager: BeaconManager? = null
     /**
      * Handlers added through addProximityObserver; onDestroy stops each one and empties the list.
      */
     val proximityObservers: ArrayList<ProximityObserver.Handler> = arrayListOf()
    /**
     * Kept free of duplicates by addBeaconMapListener, which checks equality before adding.
     */
    var beaconMapListenerList: ArrayList<BeaconMapListener> = arrayListOf()

    // durées en secondes pour la zone de proximité
    internal val secondInBeaconZone = 5
    /**
     * This and the two beacon fields below are written outside this class; candidateBeacon can be
     * read anywhere but set only inside the module.
     */
    internal var beaconZoneTimer: Date? = null
    var candidateBeacon: Beacon? = null
        internal set
    internal var validBeacon: Beacon? = null

    /**==============================================================================================
     * Lifecycle
    ==============================================================================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        // The branch is chosen by AppStructure's action; each branch must call setContentView
        // before findNavController, because the nav host fragment only exists once the layout is
        // inflated.
        super.onCreate(savedInstanceState)

        // An unknown or null action falls to the else branch, which sets up the same pager-tab
        // graph as "PagerTabActivity".
        when (AppStructure.instance?.action) {
            "ListPOISearchFragment" -> {
                setContentView(R.layout.activity_main)
                isSearchPoiList = true
                navController = findNavController(R.id.nav_host_fragment)
                navController?.setGraph(R.xml.nav_graph_list_poi_search)
            }
            "BurgerActivity" -> {
                setContentView(R.layout.activity_main_burger)
                isBurger = true
                isFirstBurgerPage = true
                navController = findNavController(R.id.nav_host_fragment)
                navController?.setGraph(R.xml.nav_graph_burger)
                if ("cernuschi" == "petitPalais" ||
                        "cernuschi" == "carnavalet" ||
                        "cernuschi" == "museeVieRomantique" ||
                        "cernuschi" == "galliera" || AppStructure.instance?.isLoadInApp() == true) {
                    billingManager = BillingManager(this)
                }

                // The burger menu is built with this activity's session index and asset manager
                // before the drawer is looked up.
                val burgerManager = SMABurgerManager()
                burgerManager.init(this, appSessionIdx, assetManager)
                drawerLayout = findViewById(R.id.burger_drawer)
            }
            "PagerTabActivity" -> {
                setContentView(R.layout.activity_main)
                navController = findNavController(R.id.nav_host_fragment)
                navController?.setGraph(R.xml.nav_graph_pager_tab)
                isPagerTab = true
            }
            "ListActivity" -> {
                setContentView(R.layout.activity_main)
                navController = findNavController(R.id.nav_host_fragment)
                navController?.setGraph(R.xml.nav_graph_list)

                // Precondition: AppStructure.instance must be non-null here, or the !! throws.
                if (AppStructure.instance?.isLoadInApp()!!) {
                    billingManager = BillingManager(this)
                }
            }
            else -> {
                setContentView(R.layout.activity_main)
                navController = findNavController(R.id.nav_host_fragment)
                navController?.setGraph(R.xml.nav_graph_pager_tab)
                isPagerTab = true
            }
        }
        // isInApp stays false when the intent has no extras or no "inAppIdentifier" key.
        val extras = intent.extras
        if (extras != null) {
            isInApp = extras.getBoolean("inAppIdentifier")
        }

        // initToolbar has to run first, because it assigns toolbar, btnHome and switchTitleView,
        // which setHomeButton and setNavBarStyle then use.
        initToolbar()
        setHomeButton()
        setNavBarStyle()

        if ("cernuschi" == "balzac") {
            val logoTicketing: ImageView? = findViewById(R.id.logo_ticketing)

            logoTicketing?.setImageDrawable(assetManager.getDrawable("picto_ticketing.png"))

            logoTicketing?.setOnClickListener {
                logoTicketing?.setImageDrawable(assetManager.getDrawable("picto_ticketing_selected.png"))
                // Puts the normal icon back after 300 ms, so a tap shows the selected icon only
                // briefly.
                Handler().postDelayed({
                    logoTicketing?.setImageDrawable(assetManager.getDrawable("picto_ticketing.png"))
                }, 300)
                val ticketingController = StructureManager.getWebViewController(this@MainActivity, "https://www.ticketing.example/content", "", false)
                replaceFragment(ticketingController)
            }

        }

        // Both calls read AppContent.instance, which must already be loaded by the time the
        // activity is created.
        initBeacon()
        initGeofence()

        // Navigation's listener fires at once for the start destination if one exists, and then on
        // every navigation, so the toolbar state below is rebuilt each time.
        navController?.addOnDestinationChangedListener(NavController.OnDestinationChangedListener{ _: NavController, destination: NavDestination, arguments: Bundle? ->
            currentDestination = destination

            // The cast gives null when arguments are missing or carry no "extra_view_controller",
            // and that null then clears the title and the action button.
            viewController = arguments?.getSerializable("extra_view_controller") as ViewControllerDescription?

            if (viewController?.action != "FlipFragment" && destination.id != R.id.PagerTabFragment) {
                initActionButton(viewController?.getRightActionViewController(applicationContext))
            }

            isSearchPoiList = destination.id == R.id.ListPOISearchFragment
            isPagerTab = destination.id == R.id.PagerTabFragment
            // The burger icon and an unlocked drawer appear only on the BurgerFragment of the home
            // session; a BurgerFragment in another session counts as an inner page.
            isFirstBurgerPage = appSessionIdx == Constants.Identifiers.HOME_APP_SESSION_IDX && destination.id == R.id.BurgerFragment
            // On the pager tab the title is not set here.
            if (!isPagerTab) {
                setToolbarTitle(viewController, null)
            }
            // The drawer can be swiped open only on the first burger page; on every other page it
            // is locked closed.
            if (isFirstBurgerPage) {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                if ("cernuschi" == "liberation" || "cernuschi" == "liberationInSitu") {
                    toolbar?.layoutParams?.height = Utils.dpToPx(this@MainActivity, 60f)
                }
            } else {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                if ("cernuschi" == "carnavalet") {
                    toolbar?.layoutParams?.height = Utils.dpToPx(this@MainActivity, 48f)
                }
            }

            // Both calls are re-run so the home icon, its click action and the container fade
            // match the flags just recomputed.
            setHomeButton()
            setNavBarStyle()
        })
    }

    override fun onResume() {
        super.onResume()

        // Keep-screen-on and the battery receiver apply only in in-situ mode; onPause unregisters
        // under the same check, so MainApp.isInSitu must not change between the two calls or
        // unregistering fails.
        if (MainApp.isInSitu) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if ("cernuschi" == "liberationInSitu") {
                startLockTask()
            }
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state at once; a device already charging triggers the receiver right away.
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(powerConnectionBroadcastReceiver, intentFilter)
        }
    }

    override fun onPause() {
        super.onPause()

        // The beacon connection is dropped every time the activity leaves the foreground, and the
        // started flag is cleared with it.
        beaconManager?.disconnect()
        oldSdkBeaconScanStarted = false

        if (MainApp.isInSitu) {
            unregisterReceiver(powerConnectionBroadcastReceiver)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.nav_host_fragment).navigateUp()
    }

    override fun onBackPressed() {
        // The soft keyboard is hidden before any back handling, whichever branch follows.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

        // From the pager tab, back does not pop: it reloads content, description and structure
        // JSON from asset manager 1 and restarts MainActivity through the base helper. For a
        // stored locale X the content path is "X/app_content.json"; with no stored locale the
        // first entry of APP_LOCALES is used.
        if (isPagerTab) {
            val assetManager = MainApp.getAssetManager(1)

            AppContent.instance = Utils.parseJson(SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0]) + "/app_content.json", AppContent::class.java, assetManager) as AppContent
            AppDescription.instance = Utils.parseJson("app_description.json", AppDescription::class.java, assetManager) as AppDescription
            AppStructure.instance = Utils.parseJson("app_structure.json", AppStructure::class.java, assetManager) as AppStructure
            // Any lock task is ended before the restart in in-situ mode.
            if (MainApp.isInSitu) {
                this.stopLockTask()
            }
            startActivitySmartGuide(MainActivity::class.java.name, Bundle(), 0, true)
        } else if (isFirstBurgerPage) {

            // Example: a first press at t=0 shows the toast; a second press at t=1500 ms exits; a
            // second press at t=2500 ms only shows the toast again, because the flag was reset at
            // 2000 ms.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }

            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show()

            Handler().postDelayed({ doubleBackToExitPressedOnce=false }, 2000)
        } else {
            super.onBackPressed()
        }
    }


    override fun openBurgerMenu() {
        super.openBurgerMenu()

        drawerLayout?.openDrawer(GravityCompat.START)
    }

    /**
     * Every proximity observer is stopped before the list is emptied, so no handler stays alive
     * after the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (observer in proximityObservers) {
            observer.stop()
        }
        proximityObservers.clear()
    }

    /**==============================================================================================
     * ViewController
    ==============================================================================================*/

    fun replaceFragment(viewController: ViewControllerDescription,
                        restrictedTourPOI: RestrictedTourPOI?,
                        animation: FragmentAnimation?,
                        addToHistory: Boolean) {
        val bundle = Bundle()
        val actionId: Int

        val action = viewController.action
        // Only the last dot-separated part of the action is kept, so "a.b.WebViewFragment" becomes
        // "WebViewFragment".
        val actionImplementation = action.split(".").last()

        // si l'action n'est pas trouvée dans le map ActionFinder, on garde le nom de la classe sans le paquet source
        val actionClassName = ActionFinder.getInstance().getAction(actionImplementation)?.split(".")?.last() ?: actionImplementation

        // getIdentifier returns 0 when no id named "action_global_<class>" exists, and 0 leads to
        // the error dialog below instead of navigation.
        actionId = resources.getIdentifier("action_global_$actionClassName", "id", packageName)

        // The orientation is requested before the id check, so it changes even when the action
        // turns out not to exist.
        initOrientation(actionClassName)

        if (actionId != 0) {
            // url is null when the description has no "url" entry; otherwise it is the string
            // after Utils.getParsedUrl.
            val url = viewController.getDescription("url")?.let {Utils.getParsedUrl(this, it.toString() )}

            // This compares the full action string, not actionClassName, so only an action spelled
            // exactly "WebViewFragment" whose URL contains "external_link" is handed to an outside
            // app with ACTION_VIEW.
            if (viewController.action == "WebViewFragment"
                    && url != null
                    &&  url.contains("external_link")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)

            } else {

                // The destination listener in onCreate reads this same key back to update the
                // title and the action button.
                bundle.putSerializable("extra_view_controller", viewController)
                bundle.putInt("extra_app_session_idx", appSessionIdx)

                restrictedTourPOI?.let { bundle.putSerializable("extra_restricted_tour_poi", it) }

                val navOptionsBuilder = NavOptions.Builder()

                // A null animation falls to the else branch, while FragmentAnimation.NULL gives no
                // transition at all; SLIDE_RIGHT uses view-animation resources (R.anim) and FADE
                // and FLIP use animator resources (R.animator).
                when(animation) {
                    FragmentAnimation.SLIDE_RIGHT -> {
                        navOptionsBuilder.setEnterAnim(R.anim.enter_fragment)
                        navOptionsBuilder.setExitAnim(R.anim.exit_fragment)
                        navOptionsBuilder.setPopEnterAnim(R.anim.pop_enter)
                        navOptionsBuilder.setPopExitAnim(R.anim.pop_exit)
                    }
                    FragmentAnimation.FADE -> {
                        navOptionsBuilder.setEnterAnim(R.animator.enter_fade_in)
                        navOptionsBuilder.setExitAnim(R.animator.exit_fade_out)
                        navOptionsBuilder.setPopEnterAnim(R.animator.enter_fade_in)
                        navOptionsBuilder.setPopExitAnim(R.animator.exit_fade_out)
                    }
                    FragmentAnimation.FLIP -> {
                        navOptionsBuilder.setEnterAnim(R.animator.card_flip_right_in)
                        navOptionsBuilder.setExitAnim(R.animator.card_flip_right_out)
                        navOptionsBuilder.setPopEnterAnim(R.animator.card_flip_right_in)
                        navOptionsBuilder.setPopExitAnim(R.animator.card_flip_right_out)
                    }
                    FragmentAnimation.NULL -> {}
                    else -> {
                        // For the default case, the burger layout gets the fade pair and the other
                        // layouts get the slide pair.
                        if (("cernuschi".contains("cernuschi") || "cernuschi" == "balzac") && isBurger) {
                            navOptionsBuilder.setEnterAnim(R.animator.enter_fade_in)
                            navOptionsBuilder.setExitAnim(R.animator.exit_fade_out)
                            navOptionsBuilder.setPopEnterAnim(R.animator.enter_fade_in)
                            navOptionsBuilder.setPopExitAnim(R.animator.exit_fade_out)
                        } else {
                            navOptionsBuilder.setEnterAnim(R.anim.enter_fragment)
                            navOptionsBuilder.setExitAnim(R.anim.exit_fragment)
                            navOptionsBuilder.setPopEnterAnim(R.anim.pop_enter)
                            navOptionsBuilder.setPopExitAnim(R.anim.pop_exit)
                        }
                    }
                }
                // With addToHistory false the current destination is popped first, so the new
                // fragment replaces it and back skips over it.
                if (!addToHistory) {
                    navController?.popBackStack()
                }
                navController?.navigate(actionId, bundle, navOptionsBuilder.build())
            }
        } else {
            // Reached when no global action id exists; a one-button dialog names the missing class
            // and only closes itself.
            SMADialog(this)
                    .setCustomlayout(R.layout.dialog_1_button, object : SMADialogListener {
                        override fun onCreate(dialog: Dialog) {
                            val tvMessage = dialog.findViewById<TextView>(R.id.dialog_message)
                            tvMessage.text = getString(R.string.VIEWCONTROLLER_NOT_EXISTS, actionClassName)
                            val btnSubmit = dialog.findViewById<Button>(R.id.dialog_button)
                            btnSubmit.setText(R.string.WORDING_OK)
                            btnSubmit.setOnClickListener { dialog.dismiss() }
                        }
                    })
                    .show()
        }
    }

    /**
     * This overload and the two below always add the new fragment to history; the last two also
     * pass a null animation, which gives the default transition.
     */
    fun replaceFragment(viewController: ViewControllerDescription, restrictedTourPOI: RestrictedTourPOI?, animation: FragmentAnimation) {
        replaceFragment(viewController, restrictedTourPOI, animation, true)
    }

    fun replaceFragment(viewController: ViewControllerDescription, restrictedTourPOI: RestrictedTourPOI) {
        replaceFragment(viewController, restrictedTourPOI, null, true)
    }

    fun replaceFragment(viewController: ViewControllerDescription) {
        replaceFragment(viewController, null, null, true)
    }

    /**
     * Portrait is forced on every screen except the nine web, video, map and full-screen POI
     * fragments, which follow AppStructure.orientation: 0 means user choice, 1 portrait, and any
     * other value, null included, landscape. Example: MapFragment with orientation 2 turns
     * landscape, and a list screen turns portrait.
     */
    private fun initOrientation(actionClassName: String?) {
        when {
            actionClassName != "WebViewFragment" &&
                    actionClassName != "VideoFragment" &&
                    actionClassName != "MapboxFragment" &&
                    actionClassName != "MapFragment" &&
                    actionClassName != "MapGPSFragment" &&
                    actionClassName != "MapBeaconFragment" &&
                    actionClassName != "POIFullScreenFragment" &&
                    actionClassName != "POIWebViewFragment" &&
                    actionClassName != "POIVideoFragment" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> {
                when (AppStructure.instance?.orientation) {
                    0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
    }

    /**==============================================================================================
     * Geofencing
    ==============================================================================================*/

    private fun initGeofence() {
        // Precondition: AppContent.instance and its pois must be non-null because of !!. The scan
        // stops at the first map point with a radius above zero.
        for (poi in AppContent.instance?.pois!!) {
            for (location in poi.map_points) {
                if (location.geofencing_radius > 0) {
                    this.geofenceEnabled = true
                    break
                }
            }
            if (geofenceEnabled) break
        }
        if (geofenceEnabled) {
            // Without permission the method only asks for it and returns;
            // onRequestPermissionsResult calls it again once the permission is granted.
            if (!PermissionManager.isAccessFineGranted(this)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), accessFinePermissionCode)
            } else {
                geofenceManager = GeofenceManager(this)
                // The static listener list is cleared before the new listener is added, so a
                // repeated init leaves only one listener registered.
                GeofenceManager.geofenceListenerList.clear()

                for (poi in AppContent.instance?.pois!!) {
                    for (location in poi.map_points) {
                        if (location.geofencing_radius > 0) {
                            // Each map point with a radius gets its own enter fence, all with the
                            // id "poi:<idx>", so a POI with two such points registers "poi:12"
                            // twice when its idx is 12.
                            geofenceManager?.addGeofenceEnter("poi:${poi.idx}", location.map_lat, location.map_lng, location.geofencing_radius)
                            this.geofenceEnabled = true
                        }
                    }
                }
                geofenceManager?.addGeofenceListener(GeofenceListenerImpl(this))
                // init runs only after every fence and the listener have been added.
                geofenceManager?.init()
            }
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            accessFinePermissionCode // --> Geofencing
            -> {
                // A denial, or an empty result from a cancelled request, leaves geofencing off
                // with no further prompt.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGeofence()
                }
            }
        }
    }

    /**==============================================================================================
     * BEACON
     =============================================================================================*/

    private fun initBeacon() {
        // Scanning starts when content declares beacons and a description is loaded; otherwise it
        // falls back to the session's beacon region, and with neither it only logs.
        val appContent = AppContent.instance

        //si des beacon on été installé en plus
        if (AppDescription.instance != null && appContent != null && !appContent.beacons.isEmpty()) {
            scanBeaconRegion()
        } else if (appContent != null && appSession.beaconRegion != null && !appSession.beaconRegion.beacons.isEmpty()) {
            // on bind les beacon s'il n'y ne sont pas déclaré dans le .json
            appContent.beacons = appSession.beaconRegion.beacons

            if (appSession.beaconRegion.proximity_uuid != null) {
                appContent.beacons[0].proximity_uuid = appSession.beaconRegion.proximity_uuid
            }

            if (appSession.beaconRegion.major != null) {
                appContent.beacons[0].major = appSession.beaconRegion.major
            }
            // The region is cleared after use, so this fallback copy happens only once per
            // session.
            appSession.beaconRegion = null

            scanBeaconRegion()
        } else {
            LoggerFactory.getLogger(AppSession::class.java).debug("Scan beacon disabled for this session")
        }
    }

    /**
     * Public so the scan can be started again from outside. The standard SDK wins when the
     * structure asks for it; otherwise the proximity SDK is chosen only when both the token and
     * the id are set, and if neither holds the current value stays.
     */
    fun scanBeaconRegion() {
        val appStructure = AppStructure.instance

        // sans correspondance, le SDK déjà choisi est conservé
        if (appStructure != null && appStructure.beaconSdk == Constants.Beacon.ESTIMOTE_STANDARD_SDK) {
            beaconSdk = Constants.Beacon.ESTIMOTE_STANDARD_SDK
        } else if (MainApp.estimoteAppToken != null && MainApp.estimoteAppId != null) {
            beaconSdk = Constants.Beacon.ESTIMOTE_PROXIMITY_SDK
        }

        // The scanner is started only when Bluetooth is on at the moment of this call.
        if (PermissionManager.isBluetoothEnable()) {
            initBeaconScanner()
        }

    }

    private fun initBeaconScanner() {
        // Each call starts a new thread, so calling this twice runs two scanners.
        Thread(BeaconScannerRunnable(this)).start()
    }

    fun addBeaconMapListener(beaconMapListener: BeaconMapListener) {
        // Duplicates are matched by equals, so adding the same listener twice keeps one entry.
        if (!beaconMapListenerList.contains(beaconMapListener)) {
            beaconMapListenerList.add(beaconMapListener)
        }
    }

    fun removeBeaconMapListener(beaconMapListener: BeaconMapListener) {
        if (beaconMapListenerList.contains(beaconMapListener)) {
            beaconMapListenerList.remove(beaconMapListener)
        }
    }

    fun addProximityObserver(proximityObserver: ProximityObserver.Handler) {
        // No duplicate check here; the same handler added twice is stopped twice in onDestroy.
        proximityObservers.add(proximityObserver)
    }

    /**==============================================================================================
     * Multi-Package
    ==============================================================================================*/

    fun startLocalApp(currentPackageGuid: String?) {
        // A null guid does nothing, a null package list returns at once, and only the first
        // package whose guid matches is started in the in-app session; no match does nothing.
        if (currentPackageGuid != null) {
            val packageManager = SMAPackageManager.getInstance(this)

            for (packageDescription in packageManager.getSimpleLocalPackageDescriptionList() ?: return) {
                if (packageDescription.guid == currentPackageGuid) {
                    startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, packageDescription.package_unique_id)
                    break
                }
            }
        }
    }

    /*
    *  ---------------------------------
    * | Navigation Bar                  |
    *  ---------------------------------
    */

    fun getSessionIdx() : Int {
        return appSessionIdx
    }

    fun setToolbarTitle(viewController: ViewControllerDescription?, title: String?) {

        // avec le logo de la session principale, le titre n'est pas modifié
        if (appSessionIdx != Constants.Identifiers.HOME_APP_SESSION_IDX || assetManager.getDrawable("logo.png") == null) {
            switchTitleView?.visibility = View.VISIBLE

            // An explicit title wins over the description; a FlipFragment description leaves the
            // title unchanged; with both null the title turns INVISIBLE, which keeps its space in
            // the toolbar.
            when {
                title != null -> switchTitleView?.setTitle(DataTitle(title, 0, 0))
                viewController != null -> {
                    if (viewController.action != "FlipFragment") {
                        val mTitleKey = viewController.getTitle(applicationContext)
                        // The title key is looked up as a string resource. For an unknown key
                        // getIdentifier gives 0, getString(0) throws, and the catch shows the key
                        // itself, so a key with a resource shows its localized text and a plain
                        // label shows as written.
                        val mTitleId = resources.getIdentifier(mTitleKey, "string", packageName)
                        val text: String = try {
                            getString(mTitleId)
                        } catch (e: Exception) {
                            viewController.getTitle(applicationContext)
                        }

                        switchTitleView?.setTitle(DataTitle(text, 0, 0))
                    }
                }
                else -> switchTitleView?.visibility = View.INVISIBLE
            }
        }
    }

    private fun setHomeButton() {
        // Priority is first burger page, then pager tab, then back; the first opens the drawer,
        // the second also calls onBackPressed, which on the pager tab reloads content and restarts
        // the activity.
        val iconStringName: String = when {
            isFirstBurgerPage -> {
                if ("cernuschi" == "liberation" || "cernuschi" == "liberationInSitu") {
                    toolbar?.findViewById<ImageView>(R.id.logo_paris_musee)?.visibility = View.VISIBLE
                    toolbar?.findViewById<ImageView>(R.id.logo_paris_musee)?.setImageDrawable(assetManager.getDrawable("logo_paris_musee.png").density(5))
                    toolbar?.findViewById<ImageView>(R.id.logo_ville_paris)?.visibility = View.VISIBLE
                    toolbar?.findViewById<ImageView>(R.id.logo_ville_paris)?.setImageDrawable(assetManager.getDrawable("logo_ville_paris.png").density(5))
                }

                btnHome?.setOnClickListener { openBurgerMenu() }
                "ic_burger.png"
            }
            isPagerTab -> {
                btnHome?.setOnClickListener {  this.onBackPressed() }
                "ic_home.png"
            }
            else -> {
                btnHome?.setOnClickListener { this.onBackPressed() }
                "ic_back.png"
            }
        }

        // The icon is replaced only when the asset exists; otherwise the button keeps whatever
        // image it had.
        if (assetManager.getDrawable(iconStringName) != null) {
            when {
                "cernuschi".contains("cernuschi") -> btnHome?.setImageDrawable(assetManager.getDrawable(iconStringName).density(5))
                appSession.COLOR_TINT_ICON != null -> btnHome?.setImageDrawable(assetManager.getDrawable(iconStringName).filter(appSession.COLOR_TINT_ICON).density(5))
                else -> btnHome?.setImageDrawable(assetManager.getDrawable(iconStringName).density(5))
            }
        }
        // Precondition: AppDescription.instance must be non-null. In in-situ mode the first burger
        // page hides the button and locks the drawer; the next destination change makes it visible
        // again.
        if(AppDescription.instance!!.in_situ && isFirstBurgerPage) {
            hideBurgerMenu()
        } else {
            btnHome?.visibility = View.VISIBLE
        }
    }

    /**
     * The button is shown only when both the icon and the listener are given; its background takes
     * the selected tint when pressed, focused or selected, and the navbar background otherwise.
     */
    private fun initActionButton(iconFilename: String?, onActionClickListener: View.OnClickListener?) {
        btnAction = findViewById(R.id.btn_action)

        if (btnAction != null) {
            if (iconFilename != null && onActionClickListener != null) {
                btnAction?.isClickable = true
                btnAction?.visibility = View.VISIBLE
                btnAction?.background = assetManager.getStateListDrawable()
                        .pressed(appSession.COLOR_TINT_SELECTED)
                        .focused(appSession.COLOR_TINT_SELECTED)
                        .selected(appSession.COLOR_TINT_SELECTED)
                        .inverse(appSession.BACKGROUND_NAVBAR)
                btnAction?.setImageDrawable(assetManager.getDrawable(iconFilename))
                btnAction?.scaleType = ImageView.ScaleType.FIT_CENTER
                btnAction?.setOnClickListener(onActionClickListener)
            } else {
                // INVISIBLE keeps the button's space in the toolbar, and turning off clickable
                // stops taps on the empty area.
                btnAction?.visibility = View.INVISIBLE
                btnAction?.isClickable = false
                btnAction?.setImageDrawable(null)
            }
        }
    }

    /**
     * Called by the destination listener; a tap opens the right-hand description with the default
     * animation and adds it to history, and a null description hides the button.
     */
    fun initActionButton(rightActionViewController: ViewControllerDescription?) {
        btnAction = findViewById(R.id.btn_action)

        if (btnAction != null && rightActionViewController != null) {
            initActionButton(rightActionViewController.getIconFile(this), View.OnClickListener { replaceFragment(rightActionViewController) } )
        } else {
            btnAction?.visibility = View.INVISIBLE
            btnAction?.isClickable = false
            btnAction?.setImageDrawable(null)
        }
    }

    private fun initToolbar() {
        // These lookups need the layout set in onCreate, so this method must be called only after
        // setContentView.
        toolbar = findViewById(R.id.toolbar)
        switchTitleView = toolbar?.findViewById(R.id.title)
        btnHome = findViewById(R.id.btn_home)

        // initialisation logo
        val logoImageView: ImageView? = toolbar?.findViewById(R.id.main_logo)

        // The logo is shown only in the home session when logo.png exists, the same test
        // setToolbarTitle uses to leave the title alone.
        if (appSessionIdx == Constants.Identifiers.HOME_APP_SESSION_IDX && assetManager.getDrawable("logo.png") != null) {
            logoImageView?.setImageDrawable(assetManager.getDrawable("logo.png"))
            logoImageView?.visibility = View.VISIBLE

        } else if ("cernuschi" == "liberation" || "cernuschi" == "liberationInSitu") {
            logoImageView?.setImageDrawable(assetManager.getDrawable("mini_logo.png").density(5))
            logoImageView?.setPadding(44, 44, 44, 44)
            logoImageView?.visibility = View.VISIBLE

        } else {
            logoImageView?.visibility = View.GONE
        }

        val color = if ("cernuschi" == "balzac") "#FFFFFF" else appSession.BACKGROUND_NAVBAR

        if (btnHome != null) {
            btnHome?.background = assetManager.getStateListDrawable()
                    .pressed(appSession.COLOR_TINT_SELECTED)
                    .focused(appSession.COLOR_TINT_SELECTED)
                    .selected(appSession.COLOR_TINT_SELECTED)
                    .inverse(color)

            btnHome?.scaleType = ImageView.ScaleType.FIT_CENTER
        }


        // A value starting with "#" is treated as a colour; any other value is treated as a file
        // name whose part before the first dot gets an orientation suffix, so "navbar.png" in
        // landscape loads "navbar_landscape.png". The orientation is read once, at this call.
        if (appSession.BACKGROUND_NAVBAR.startsWith("#")) {
            toolbar?.background = assetManager.getColorDrawable(appSession.BACKGROUND_NAVBAR)
        } else {
            val backgroundFilename: String = appSession.BACKGROUND_NAVBAR.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
             toolbar?.background = assetManager.getDrawable(
                    backgroundFilename + if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        "_landscape.png" else "_portrait.png")
        }
        if (("cernuschi" == "liberation") || ("cernuschi" == "liberationInSitu")) {
            if (isFirstBurgerPage) {
                toolbar?.layoutParams?.height = Utils.dpToPx(this, 60f)
            } else {
                toolbar?.layoutParams?.height = Utils.dpToPx(this, 48f)
                btnHome?.layoutParams?.height = Utils.dpToPx(this, 48f)
                btnHome?.layoutParams?.width = Utils.dpToPx(this, 48f)

                val logosContainer = findViewById<LinearLayout>(R.id.logos_container)
                logosContainer?.setPadding(0, 0, Utils.dpToPx(this, 48f), 0)
            }
        }

        //initialisation de la SwitchTitleView
        switchTitleView?.initData(assetManager)
        // The colours and fonts are copied from the session after initData, so the title view uses
        // the session's style.
        switchTitleView?.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE
        switchTitleView?.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE

        switchTitleView?.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE
        switchTitleView?.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE
        switchTitleView?.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN
        switchTitleView?.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE
        switchTitleView?.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF

        // The session size goes through Utils.getCorrectedTitleFontSize before it is stored as a
        // Double.
        switchTitleView?.TITLE_FONT_SIZE = Utils.getCorrectedTitleFontSize(appSession.TITLE_FONT_SIZE).toDouble()

        if (("cernuschi" == "maisonVictorHugoInSitu") || ("cernuschi" == "maisonVictorHugo")) {
            switchTitleView?.TITLE_FONT_SIZE = 20.0
            if (appSessionIdx == Constants.Identifiers.HOME_APP_SESSION_IDX) {
                toolbar?.findViewById<View>(R.id.row_separator)?.visibility = View.GONE
            }
        }
    }

    private fun setNavBarStyle() {
        if (("cernuschi".contains("cernuschi") || "cernuschi" == "balzac" || "cernuschi" == "galliera")) {
            // Nothing happens when the layout has no fragment_container LinearLayout.
            val containerLinearLayout: LinearLayout? = findViewById(R.id.fragment_container)

            if (containerLinearLayout != null) {
                val fadeAnimation = ValueAnimator.ofFloat(0f, 1f)
                fadeAnimation.duration = 300

                // Over 300 ms the ratio goes from 0 to 1. On the first burger page the container
                // fades from opaque to transparent, and on other pages from transparent to opaque,
                // so at ratio 0.5 the colour is half blended. This runs on every destination
                // change.
                if (isFirstBurgerPage) {
                    fadeAnimation.addUpdateListener { _ ->
                        val ratio = fadeAnimation.animatedValue as Float
                        if ("cernuschi" == "galliera") {
                            containerLinearLayout.setBackgroundColor(ColorUtils.blendARGB(
                                    Color.BLACK,
                                    Color.TRANSPARENT,
                                    ratio))
                        } else {
                            containerLinearLayout.setBackgroundColor(ColorUtils.blendARGB(
                                    Color.WHITE,
                                    Color.TRANSPARENT,
                                    ratio))
                        }
                    }
                } else {
                    if ("cernuschi" == "galliera") {
                        fadeAnimation.addUpdateListener {
                            val ratio = fadeAnimation.animatedValue as Float
                            containerLinearLayout.setBackgroundColor(ColorUtils.blendARGB(
                                    Color.TRANSPARENT,
                                    Color.BLACK,
                                    ratio))
                        }
                    } else {
                        fadeAnimation.addUpdateListener {
                            val ratio = fadeAnimation.animatedValue as Float
                            containerLinearLayout.setBackgroundColor(ColorUtils.blendARGB(
                                    Color.TRANSPARENT,
                                    Color.WHITE,
                                    ratio))
                        }
                    }
                }

                fadeAnimation.start()

            }
        }
    }

    /**
     * GONE frees the button's space, unlike the INVISIBLE used elsewhere in the toolbar.
     */
    private fun hideBurgerMenu() {
        btnHome?.visibility = View.GONE
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private val powerConnectionBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing status reads as -1 and matches neither case; only charging or full
            // restarts the app.
            when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL -> {
                    // The locale goes back to the description's first locale, or "en" when there
                    // is none, before the lock task ends and the splash screen is started.
                    Lingver.getInstance().setLocale(context, AppDescription.instance?.locales?.get(0) ?: "en")

                    stopLockTask()

                    startActivitySmartGuide(SplashActivity::class.java.simpleName, Bundle(), 0, true)
                }
            }
        }
    }
}

/*
 * Beacon offers are checked by pushing ranged beacons through BeaconManager.deliverRangedBeacons.
 * Geofence offers use fixes simulated on the LocationManager shadow. Both are read back from the
 * dialogs shown over the activity under test. main is lateinit and is set in each test before
 * range or texts uses it. The timed tests depend on idle seconds: an offer appears only after the
 * same nearest beacon has been seen long enough, and a radius offer only on entry from outside.
 */
package fr.solrivo.smartguide.kiosk

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.estimote.sdk.Beacon
import com.estimote.sdk.BeaconManager
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.Screens
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.fragment.container.TabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.UUID

/** J20 beacons and J21 geofences, through the Estimote stand-in and the platform's location shadow. */
@RunWith(RobolectricTestRunner::class)
class ProximityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every delivered beacon uses this UUID and major 100; only minor and RSSI vary.
     */
    private val uuid = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D")

    /** One ranging cycle of the device, repeated until the scanner thread listens and the app has its nearest beacon. */
    private fun range(vararg minorRssi: Pair<Int, Int>) {
        // The same cycle is delivered up to 100 times, with 50 ms of real sleep between tries, so
        // the scanner thread can start listening. The loop returns early once the app's candidate
        // beacon has the strongest minor. For example, range(2 to -80, 1 to -60) stops when the
        // candidate's minor is 1. With no beacons, the expected minor is null, so the loop stops
        // once the candidate is null. It never fails on its own.
        for (i in 0 until 100) {
            BeaconManager.deliverRangedBeacons(minorRssi.map { Beacon(uuid, 100, it.first, it.second) })
            Screens.idle(0)
            if (main.candidateBeacon?.minor == minorRssi.maxByOrNull { it.second }?.first) return
            Thread.sleep(50)
        }
    }

    /**
     * Only dialogs whose context wraps main are kept, which excludes dialogs of earlier activities
     * in the same test. A dialog without the view yields the string "null".
     */
    private fun texts(id: Int) = ShadowDialog.getShownDialogs().filter { (it.context as ContextWrapper).baseContext === main }.map { it.findViewById<TextView>(id)?.text.toString() }

    private lateinit var main: MainActivity

    @Test
    fun fiveSecondsInBeaconZoneOfferItsPoiAndTheTabFollows() {
        // Bluetooth must be on before launch, since the third test shows that with it off no
        // beacon manager is created.
        BluetoothAdapter.getDefaultAdapter().enable()
        main = Screens.launchPastSplash<MainActivity>()
        main.replaceFragment(AppStructure.instance!!.getViewControllerDescription(9)!!)
        Screens.idle(1)
        range(2 to -60)
        // The nearest beacon, minor 2, moves the ViewPager to item 2.
        assertEquals(2, main.findViewById<ViewPager>(9).currentItem)
        Screens.idle(3)
        // Minor 1 becomes the nearest beacon. Four seconds later there is still no offer, and two
        // seconds after that the offer is shown, so the nearest beacon must stay the same for
        // about five seconds.
        range(2 to -80, 1 to -60)
        Screens.idle(4)
        assertEquals(emptyList<String>(), texts(R.id.dialog_message))
        Screens.idle(2)
        assertEquals(listOf("Vous êtes devant le Bouddha Amida."), texts(R.id.dialog_message))
        assertEquals(listOf("Bienvenue"), texts(R.id.dialogTitle))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_button).apply { assertEquals("Voir l'œuvre", text) }.performClick()
        Screens.idle(2)
        assertTrue(Screens.texts(main).contains(AppContent.instance!!.getPOI(1)!!.title))
        // An empty cycle clears the candidate beacon.
        range()
        assertNull(main.candidateBeacon)
    }

    @Test
    fun theTabFollowsBeaconsAgainAfterThePause() {
        val splash = Screens.open<Activity>(Screens.launcherIntent())
        Screens.idle(6)
        // The controller is kept so the activity can be paused and resumed. After resume, a
        // TabFragment must again be among the beacon listeners.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Screens.next(splash)).setup()
        main = controller.get()
        main.replaceFragment(AppStructure.instance!!.getViewControllerDescription(9)!!)
        Screens.idle(1)
        controller.pause().resume()
        Screens.idle(1)
        assertTrue(main.beaconMapListenerList.any { it is TabFragment })
    }

    @Test
    fun leavingTheZoneStopsTheOfferAndBluetoothOffStartsNothing() {
        val off = Screens.launchPastSplash<MainActivity>()
        Screens.idle(1)
        assertNull(off.beaconManager)
        BluetoothAdapter.getDefaultAdapter().enable()
        main = Screens.launchPastSplash<MainActivity>()
        range(1 to -60)
        Screens.idle(3)
        // Leaving the zone resets the timer. Four seconds after re-entry there is no offer, even
        // though the total time in the zone already exceeds that.
        range()
        range(1 to -60)
        Screens.idle(4)
        assertEquals(emptyList<String>(), texts(R.id.dialog_message))
        Screens.idle(2)
        assertEquals(listOf("Vous êtes devant le Bouddha Amida."), texts(R.id.dialog_message))
    }

    @Test
    fun notificationsFallBackToEnglishWithoutContentLanguage() {
        // Removing content_language makes beacon titles and button texts fall back to English.
        val description = File("src/main/assets/app_description.json").readText().replace("\"content_language\":\"fr\",", "")
        Screens.layAsset("app_description.json", description.toByteArray())
        assertEquals(listOf("Welcome", "The garden"), AppContent.instance!!.beacons.map { it.message_title })
        assertEquals("See the work", AppContent.instance!!.beacons[0].button_text)
    }

    private fun at(lm: LocationManager, lat: Double, lng: Double) {
        // Each fix carries the current wall-clock time and elapsed realtime, and six idle seconds
        // follow so the app can react.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        Screens.idle(6)
    }

    @Test
    fun enteringPoiRadiusOffersThePoi() {
        // Permission is granted before launch, so location updates start with the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main = Screens.launchPastSplash<MainActivity>()
        val lm = main.getSystemService(LocationManager::class.java)
        at(lm, 48.8801, 2.3076)
        assertEquals(listOf("Le bassin"), texts(R.id.dialog_message))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_button).performClick()
        Screens.idle(2)
        assertTrue(Screens.texts(main).contains("Le bassin"))
    }

    @Test
    fun radiusEntryOnlyAfterPermissionAndOnlyFromOutside() {
        main = Screens.launchPastSplash<MainActivity>()
        // Without permission, the launch asks only for fine location, and a fix inside the radius
        // then offers nothing.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        val lm = main.getSystemService(LocationManager::class.java)
        at(lm, 48.8804, 2.3075)
        assertEquals(emptyList<String>(), texts(R.id.dialog_message))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission result is passed to the activity directly, after the grant is recorded on
        // the shadow.
        main.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        at(lm, 48.8805, 2.3075)   // 33 m away: outside the 30 m radius
        at(lm, 48.8804, 2.3075)   // 22 m: entered
        at(lm, 48.8803, 2.3075)   // still inside
        at(lm, 48.8810, 2.3075)
        at(lm, 48.8802, 2.3075)   // entered again
        // Two offers for five fixes: one per entry from outside the radius, none while staying
        // inside.
        assertEquals(listOf("Le bassin", "Le bassin"), texts(R.id.dialog_message))
    }
}

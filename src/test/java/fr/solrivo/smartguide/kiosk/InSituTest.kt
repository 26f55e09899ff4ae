/*
 * Before each test, app_description.json is replaced with the in-situ description and the
 * Application is started again on it. The kiosk is then driven through battery broadcasts.
 * Launching while charging leads past the splash to BatteryActivity. Unplugging offers a language
 * dialog, and charging again sends the app back to the splash. A second test serves packages over
 * HTTP on a free port and checks that the download button brings the local package folder in line
 * with the served list.
 */
package fr.solrivo.smartguide.kiosk

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.BatteryManager
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.CircleProgress
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.Screens
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.activity.SplashActivity
import fr.solrivo.smartguide.ui.activity.minor.BatteryActivity
import fr.solrivo.smartguide.utils.Favorites
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J19: the in-situ kiosk, on the shipped in-situ description laid over app_description.json. */
@RunWith(RobolectricTestRunner::class)
class InSituTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The path is relative to the working directory, so the tests must run from the module root.
     */
    private val inSitu = File("src/main/assets/app_description_in_situ.json").readText()

    @Before
    fun inSituDescription() = Screens.layAsset("app_description.json", inSitu.toByteArray())

    /**
     * A sticky broadcast is kept, so receivers registered later, such as those of an activity
     * launched afterwards, still get the status. Level 80 is what the battery view is checked
     * against.
     */
    private fun power(status: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, 80))

    /**
     * Power must be set before launch, so the splash sees charging and starts BatteryActivity,
     * which the second open resolves.
     */
    private fun chargingKiosk(): BatteryActivity {
        power(BatteryManager.BATTERY_STATUS_CHARGING)
        return Screens.open(Screens.next(Screens.open<Activity>(Screens.launcherIntent())))
    }

    @Test
    fun chargingResetsThenUnpluggedVisitorPicksLanguage() {
        // The favorite and English locale written here are the state that charging must reset. The
        // assertions below expect no favorites, locale fr and music volume 4.
        Favorites.addPoiAsFavorite(app, "3")
        SharedPref.write("app_locale_shared_pref", "en")
        val battery = chargingKiosk()
        assertEquals(listOf("Tout télécharger"), Screens.texts(battery))
        assertEquals(80, battery.findViewById<CircleProgress>(R.id.battery_level_view).progress)
        assertEquals("", Favorites.getFavorites())
        assertEquals("fr", app.resources.configuration.locales[0].language)
        assertEquals(4, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))

        power(BatteryManager.BATTERY_STATUS_DISCHARGING)
        Screens.idle(1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("fr", "en", "ko"), Screens.texts(dialog.window!!.decorView))
        // The dialog's list is never laid out in a test, so it is measured and laid out by hand.
        // Without this, no view holder exists and position 1 ("en") cannot be clicked.
        val list = dialog.findViewById<RecyclerView>(R.id.list).apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val english = Screens.open<MainActivity>(Screens.next(battery))
        assertTrue(Screens.texts(english).containsAll(listOf("Keypad", "Tours", "Enter a number")))
        // Masking keeps only the keep-screen-on bit, so any other window flags do not matter.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, english.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        english.onBackPressed()
        // Back from the English screen opens a new MainActivity at session 0, with the home button
        // hidden.
        val home = Screens.open<MainActivity>(Screens.next(english))
        assertEquals(0, home.getSessionIdx())
        assertEquals(View.GONE, home.findViewById<View>(R.id.btn_home).visibility)
        power(BatteryManager.BATTERY_STATUS_CHARGING)
        Screens.idle(1)
        assertEquals(SplashActivity::class.java.name, Screens.next(home).component!!.className)
    }

    @Test
    fun downloadAllReplacesLocalPackagesOnceTheListArrived() {
        // Port 0 lets the system pick a free port, and the description's server address is
        // rewritten to that port before the restart.
        val server = packageserver.PackageServer.start(0, File("stubs/packageserver/packages"))
        try {
            Screens.layAsset("app_description.json", inSitu.replace("127.0.0.1:8765", "127.0.0.1:${server.address.port}").toByteArray())
            val packages = SMAPackageManager.getInstance(app)
            // A local package absent from the served list, which the download must remove.
            File(packages.packageFolder, "old_1").mkdirs()
            val battery = chargingKiosk()
            battery.findViewById<View>(R.id.btn_download).performClick()
            // The expected ids are taken straight from the served packages.json.
            val served = Regex("\"package_unique_id\": *\"([^\"]+)\"").findAll(File("stubs/packageserver/packages/packages.json").readText()).map { it.groupValues[1] }.toSet()
            // The test waits for up to 30 idle seconds and idles only while the counts differ.
            // Matching counts end the wait, and the set comparison below then checks the ids.
            for (i in 0 until 30) if (packages.packageList().size != served.size) Screens.idle(1)
            assertEquals(served, packages.packageList().toSet())
        } finally {
            // The server is stopped even when an assertion fails, so its port is freed.
            server.stop(0)
        }
    }
}

package fr.solrivo.smartguide.kiosk

import android.content.Intent
import android.content.res.AssetManager
import android.media.AudioManager
import android.os.BatteryManager
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.CircleProgress
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.Screens
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.activity.minor.BatteryActivity
import fr.solrivo.smartguide.utils.Favorites
import fr.solrivo.smartguide.utils.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class InSituTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApp

    @Before
    fun inSituDescription() {
        val apk = File.createTempFile("insitu", ".apk")
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/app_description.json"))
            it.write(File("src/main/assets/app_description_in_situ.json").readBytes())
        }
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(app.assets, apk.path)
        app.onCreate()
    }

    private fun power(status: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, 80))

    @Test
    fun chargingKioskThenVisitorLanguage() {
        println("insitu=" + MainApp.isInSitu)
        Favorites.addPoiAsFavorite(app, "3")
        SharedPref.write("app_locale_shared_pref", "en")
        power(BatteryManager.BATTERY_STATUS_CHARGING)
        val splash = Screens.open<android.app.Activity>(Screens.launcherIntent())
        val next = Screens.next(splash)
        println("next=$next")
        val battery = Screens.open<BatteryActivity>(next)
        println("fav=" + Favorites.getFavorites() + " locale=" + app.resources.configuration.locales[0] + " vol=" + (app.getSystemService(AudioManager::class.java)).getStreamVolume(AudioManager.STREAM_MUSIC)
                + " gauge=" + battery.findViewById<CircleProgress>(R.id.battery_level_view).progress + " texts=" + Screens.texts(battery))
        power(BatteryManager.BATTERY_STATUS_DISCHARGING)
        Screens.idle(1)
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog=" + dialog + " " + dialog?.let { Screens.texts(it.window!!.decorView) })
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val main = Screens.open<MainActivity>(Screens.next(battery))
        println("main session=" + main.getSessionIdx() + " keepOn=" + (main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) + " texts=" + Screens.texts(main))
        main.onBackPressed()
        val home = Screens.open<MainActivity>(Screens.next(main))
        println("home session=" + home.getSessionIdx() + " burger=" + home.findViewById<View>(R.id.btn_home)?.visibility + " texts=" + Screens.texts(home))
        power(BatteryManager.BATTERY_STATUS_CHARGING)
        Screens.idle(1)
        println("after plug: " + Screens.next(home))
    }
}

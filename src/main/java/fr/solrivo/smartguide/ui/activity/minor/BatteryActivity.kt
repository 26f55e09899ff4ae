/*
 * Shows a charging screen with the battery level and a splash image, and resets the app on each
 * creation: favorites are cleared, the session list becomes one new main session, and the first
 * configured locale is stored and applied. A battery-change receiver, registered in onCreate and
 * removed in onDestroy, does the rest. While the device is plugged in, it dismisses the language
 * dialog and sets the music volume. Once unplugged, it wakes the screen over the lock screen,
 * leaves lock-task mode and opens EmbeddedApplicationManager's language dialog. The download
 * button hands off to DownloadAllClickListener.
 */
package fr.solrivo.smartguide.ui.activity.minor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.CircleProgress
import com.yariksoffice.lingver.Lingver

import fr.solrivo.smartguide.BuildConfig
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.utils.EmbeddedApplicationManager
import fr.solrivo.smartguide.utils.Favorites
import fr.solrivo.smartguide.utils.SharedPref

class BatteryActivity : BaseActivity() {

    private var batteryLevelView: CircleProgress? = null
    private var embeddedApplicationManager: EmbeddedApplicationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_battery)
        initContentViews()
        Favorites.clearFavorites()
        // The list is emptied before adding, so the new main session ends up as the only one
        // MainApp holds.
        MainApp.appSessionList.clear()
        MainApp.appSessionList.add(MainApp.getNewSession(MainApp.mainSessionIdx, "", 1, this@BatteryActivity))
        SharedPref.write("app_locale_shared_pref", BuildConfig.APP_LOCALES[0])
        Lingver.getInstance().setLocale(applicationContext, SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0]))
        val splashImgView = findViewById<ImageView>(R.id.splash_image)
        val splash = this.assetManager.getDrawable(AppStructure.getInstance()?.backgroundSplash)
        Glide.with(this).load(splash).into(splashImgView)

        val downloadBtn = findViewById<Button>(R.id.btn_download)
        downloadBtn.setOnClickListener(DownloadAllClickListener(this))
        // Once unplugged, the visitor picks a language and the app opens in that language's session.
        embeddedApplicationManager = EmbeddedApplicationManager(this, appSession, assetManager, object : EmbeddedApplicationManager.EmbeddedApplicationInterface {
            override fun onLocalisedAppCreated(newAppSessionIdx: Int) = startActivitySmartGuide(MainActivity::class.java.simpleName, Bundle(), newAppSessionIdx, true)
        })

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs at once with the
        // current state. If the activity starts while unplugged, the language dialog appears
        // immediately.
        registerReceiver(powerConnectionBroadcastReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in onCreate; otherwise the receiver would
        // outlive the activity.
        unregisterReceiver(powerConnectionBroadcastReceiver)
    }

    private fun initContentViews() {
        batteryLevelView = findViewById(R.id.battery_level_view)
    }

    // While charging the screen stays here; once unplugged it wakes the device and asks the language of the app to open
    private val powerConnectionBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing status gives -1, which counts as not charging and takes the unplugged
            // path.
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging, so a device at 100% on the charger stays on this
            // screen.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL

            if (isCharging) {
                embeddedApplicationManager?.languageDialog?.dismiss()
            }

            if (isCharging) {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Sets index 4 on the music stream with no flags, so no volume panel is shown; the
                // value is set again on every charging broadcast.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
            }

            if (!isCharging) {
                // setTurnScreenOn and setShowWhenLocked exist from API 27; older versions use the
                // matching window flags.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                    setTurnScreenOn(true)
                    setShowWhenLocked(true)
                } else {
                    window.addFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    )
                }

                stopLockTask()

                // The broadcast repeats as the level changes, so this check keeps a second dialog
                // from opening while one is already shown.
                if (embeddedApplicationManager?.languageDialog?.isShowing != true) embeddedApplicationManager?.showLanguageDialog()
            }

            // The raw EXTRA_LEVEL value goes straight to the progress ring, or 0 if the extra is
            // absent.
            batteryLevelView?.progress = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        }
    }

}

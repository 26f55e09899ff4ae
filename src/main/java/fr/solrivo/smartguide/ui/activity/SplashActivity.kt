/*
 * Shows a splash image and then sends the user to one destination screen, chosen from the shared
 * AppStructure and a stored first-launch flag. Navigation starts either from a tap on the image or
 * from a delayed runnable; the cancelRunnable flag makes sure only the first of these acts. In
 * in-situ mode the splash is skipped and BatteryActivity opens directly. Each navigation finishes
 * this activity with a fade transition, and a double back press within two seconds exits instead.
 */
package fr.solrivo.smartguide.ui.activity

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.ui.activity.minor.BatteryActivity
import fr.solrivo.smartguide.utils.SharedPref

class SplashActivity : BaseActivity() {
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    private var doubleBackToExitPressedOnce = false
    /**
     * In milliseconds: 5 * 1000 = 5000, so the auto-advance fires five seconds after setup.
     */
    private val splashScreenDuration = 5 * 1000
    private var splashImage: ImageView? = null
    private var cancelRunnable = false

    /**
     * Defaults to true until the stored preference is read during setup.
     */
    private var firstLaunch = true
    private val sharedPrefFirstLaunch = "first_launch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initContentViews()
    }

    private fun initContentViews() {
        // The in-situ path loads no image, sets no timer and registers no tap listener.
        if (MainApp.isInSitu) {
            startActivitySmartGuide(BatteryActivity::class.java.simpleName)

        } else {
            splashImage = findViewById<ImageView>(R.id.splash_image)

            val path = assetManager.getDrawable(AppStructure.instance?.backgroundSplash)
            Glide.with(this)
                    .load(path)
                    .into(splashImage!!)

            // Defaults to true when the preference has never been written, so a fresh install
            // counts as a first launch.
            firstLaunch = SharedPref.read(sharedPrefFirstLaunch, true)

            // A tap skips the wait; setting cancelRunnable afterwards stops the timer from
            // navigating a second time.
            splashImage?.setOnClickListener {
                if (!cancelRunnable) {
                    // Order of choice: the introduction screen when the structure enables it and
                    // this is a first launch, otherwise the configured action when it is exactly
                    // TwoStepsPackageActivity, otherwise MainActivity.
                    if (AppStructure.instance?.isIntroductionActivity!! && firstLaunch) {
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity")
                    } else if (AppStructure.instance?.action != null && AppStructure.instance?.action == "TwoStepsPackageActivity") {
                        startActivitySmartGuide(AppStructure.instance?.action!!)
                    } else {
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.MainActivity")
                    }
                }
                cancelRunnable = true
            }

            mHandler = Handler()
            // Same selection as the tap handler; it does nothing if a tap or a confirmed back
            // press has already set cancelRunnable.
            mRunnable = Runnable {
                if (!cancelRunnable) {
                    if (AppStructure.instance?.isIntroductionActivity!! && firstLaunch) {
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity")
                    } else if (AppStructure.instance?.action != null && AppStructure.instance?.action == "TwoStepsPackageActivity") {
                        startActivitySmartGuide(AppStructure.instance?.action!!)
                    } else {
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.MainActivity")
                    }
                }
                cancelRunnable = true
            }

            mHandler!!.postDelayed(mRunnable!!, splashScreenDuration.toLong())
        }
    }

    /**
     * Each navigation passes an empty Bundle and the current appSessionIdx, fades between screens
     * and closes the splash so back does not return to it.
     */
    private fun startActivitySmartGuide(activityClass: String) {
        startActivitySmartGuide(activityClass, Bundle(), appSessionIdx)
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out)
        finish()
    }

    override fun onDestroy() {
        // A splash destroyed before the timer fires (rotation, system) must not navigate later.
        mRunnable?.let { mHandler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * The first press only shows a toast and arms the flag for 2000 ms; a second press inside that
     * window cancels the pending navigation and leaves.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            cancelRunnable = true
            super.onBackPressed()
            return
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show()

        Handler().postDelayed(object : Runnable {
            override fun run() {
                doubleBackToExitPressedOnce = false
            }
        }, 2000)
    }
}

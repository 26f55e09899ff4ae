package fr.solrivo.smartguide.ui.activity.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import fr.solrivo.smartguide.activities.MapsActivity
import fr.solrivo.smartguide.application.AppSession
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.utils.ActionFinder
import fr.solrivo.smartguide.utils.assets.SMAAssetManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager

/**
 * Base of every activity of the app. It holds the session the activity was started on: the index
 * comes from the intent extra "extra_app_session_idx" (0, the main session, when absent), and the
 * session and its asset manager are read from MainApp on each access, so a rebuilt session list
 * is followed.
 */
open class BaseActivity : MapsActivity() {

    var appSessionIdx: Int = MainApp.mainSessionIdx
        private set

    val appSession: AppSession
        get() = MainApp.getSession(appSessionIdx) ?: MainApp.getSession(MainApp.mainSessionIdx)!!

    val assetManager: SMAAssetManager
        get() = appSession.assetManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The index is set before super.onCreate, because fragments restored there ask the
        // activity for it. A session that no longer exists (e.g. session 1 after the process was
        // killed, since MainApp only rebuilds the main session) falls back to the main session.
        appSessionIdx = intent.getIntExtra("extra_app_session_idx", MainApp.mainSessionIdx)
        if (MainApp.getSession(appSessionIdx) == null) {
            appSessionIdx = MainApp.mainSessionIdx
        }
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.parseColor(appSession.COLOR_STATUS_BAR)
    }

    /**
     * Starts the activity named by a simple name ("MainActivity") or a fully qualified one,
     * resolved through ActionFinder, on the session sessionIdx. The caller's extras are kept and
     * the session index is added to them. An unknown name is only printed and nothing starts.
     */
    fun startActivitySmartGuide(activityName: String, extras: Bundle, sessionIdx: Int) {
        startActivitySmartGuide(activityName, extras, sessionIdx, false)
    }

    /**
     * With clearTask, the started activity becomes the only one of the task and this one
     * finishes (restart paths on the main session).
     */
    fun startActivitySmartGuide(activityName: String, extras: Bundle, sessionIdx: Int, clearTask: Boolean) {
        val className = ActionFinder.getInstance().getAction(activityName) ?: activityName
        val activityClass = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            return
        }
        val intent = Intent(this, activityClass)
        extras.putInt("extra_app_session_idx", sessionIdx)
        intent.putExtras(extras)
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        if (clearTask) {
            finish()
        }
    }

    /**
     * Opens a downloaded package as session sessionIdx in MainActivity.
     */
    fun startNewApp(sessionIdx: Int, packageName: String) {
        val packageManager = SMAPackageManager.getInstance(this)
        // On ferme la session si elle est déjà ouverte
        if (MainApp.getSession(sessionIdx) != null) {
            MainApp.appSessionList.remove(MainApp.getSession(sessionIdx))
        }
        // Puis on l'ouvre ou la rouvre
        MainApp.appSessionList.add(MainApp.getNewSession(sessionIdx, packageManager.packageFolder?.name + "/" + packageName, 3,  application))

        val extras = Bundle()
        extras.putBoolean("inAppIdentifier", true)
        startActivitySmartGuide(MainActivity::class.java.name, extras, sessionIdx)
    }

    /**
     * Activities with a drawer open it here.
     */
    open fun openBurgerMenu() {
    }
}

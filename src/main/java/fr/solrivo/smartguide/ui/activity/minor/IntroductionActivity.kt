package fr.solrivo.smartguide.ui.activity.minor

import android.os.Bundle
import android.view.View
import android.widget.Button

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.activity.base.BaseActivity
import fr.solrivo.smartguide.utils.JavascriptInterface
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener
import fr.solrivo.smartguide.utils.urls.UrlInterface
import fr.solrivo.smartguide.utils.urls.UrlManager

import java.net.URI

/**
 * Introduction shown by SplashActivity on the first launch when the structure asks for it
 * (introductionActivity). It shows the introduction page of the content and marks the first launch
 * as done ("first_launch", read by SplashActivity). Skipping, by the skip button or by the page
 * itself (UrlInterface.onSkipIntroduction), goes on where the splash would have gone.
 */
class IntroductionActivity : BaseActivity(), SMAWebViewListener {

    private var webView: SMAWebView? = null
    private var introductionLeft = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)

        // The introduction shows once: the next launches go straight past it.
        SharedPref.write("first_launch", false)

        val skipButton = findViewById<Button>(R.id.btn_skip)
        if (AppStructure.instance?.isHideSkipButton == true) {
            skipButton.visibility = View.GONE
        }
        skipButton.setOnClickListener { leaveIntroduction() }

        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.addJavascriptInterface(JavascriptInterface(applicationContext, null, this), "App")
        webView?.loadPath(Constants.Urls.INTRODUCTION_LIBERATION_URL, assetManager, this)
    }

    override fun onUrlLoadProgress(progress: Int, total: Int) {}

    override fun onUrlCall(url: String, loadInFragment: Boolean) {
        if (loadInFragment) {
            webView?.loadUrl(url)
        } else {
            UrlManager.onUrlCall(this, URI(url), "", false, object : UrlInterface {
                override fun onStartDefaultAction() {
                    webView?.loadUrl(url)
                }
                override fun onLaunchExternalWebPage() {}
                override fun onStartMediaImage() {}
                override fun onStartVideo(videoUrl: String?) {}
                override fun onStartAudio(audioUrl: String?) {}
                override fun onLaunchTranscript() {}
                override fun onSkipIntroduction() {
                    leaveIntroduction()
                }
                override fun onLaunchPoi(poiIdx: Int) {}
                override fun onLaunchMap() {}
                override fun onLaunchSlideshow() {}
                override fun onLaunchRelatedPois() {}
            })
        }
    }

    /**
     * Goes on as SplashActivity does after the introduction: to the package chooser when it is
     * the structure's action, otherwise to the main screen. Runs once.
     */
    private fun leaveIntroduction() {
        if (introductionLeft) return
        introductionLeft = true
        val next = if (AppStructure.instance?.action == "TwoStepsPackageActivity")
            "TwoStepsPackageActivity" else MainActivity::class.java.name
        startActivitySmartGuide(next, Bundle(), appSessionIdx)
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out)
        finish()
    }
}

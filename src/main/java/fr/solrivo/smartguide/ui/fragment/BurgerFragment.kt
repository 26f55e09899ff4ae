/*
 * Shows a bottom-anchored menu with today's opening status from schedule.json, a row of language
 * labels, and a list of downloadable guide packages. onStart builds the views, creates an
 * SMAPackageListManager with this fragment as its listener and asks it to load the list; its
 * onSuccess or onError callback then fills the list or shows an error snackbar. When package ids
 * are numeric in_app ids, the billing manager is started, and onProductReceived rewrites each
 * matching package's extras tags (price, isProductBought) before refilling the list. A tap on a
 * package either launches an installed one, offers an update, opens InAppFragment for an unbought
 * product, or asks to download it. remotePackageDescriptionList, skuDetailsList and languageIds
 * are the state these callbacks share.
 */
package fr.solrivo.smartguide.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.yariksoffice.lingver.Lingver

import fr.solrivo.smartguide.BuildConfig
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.data.config.PackageDescriptionList
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.ui.components.list.CirclePagerIndicatorDecoration
import fr.solrivo.smartguide.ui.components.list.ListClickListener
import fr.solrivo.smartguide.ui.components.list.PackageListAdapter
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.DialogDownload
import fr.solrivo.smartguide.utils.FileUtils
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.billing.BillingInterface
import fr.solrivo.smartguide.utils.packages.manager.PackageStatus
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListManager
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered as the package list listener in onStart and as a billing listener in onSuccess; the
 * billing registration is undone in onPause.
 */
class BurgerFragment : BaseFragment(), DialogDownload.DialogDownloadListener, ListClickListener,
                       SMAPackageListener, BillingInterface {

    /**
     * Declared as an instance member rather than in a companion object, so calling it needs an
     * existing fragment; each call returns a new one.
     */
    fun newInstance(): BurgerFragment = BurgerFragment()
    private val TAG = "BurgerFragment"
    /**
     * Assigned in onStart; onClickPackageListItem and startLocalApp read it, so they must not run
     * before onStart.
     */
    private lateinit var packageManager: SMAPackageManager
    private var packageListView: RecyclerView? = null
    /**
     * Holds the generated view id of each language label in the order of BuildConfig.APP_LOCALES,
     * so index i here matches APP_LOCALES[i]; setLanguageTextColor depends on that pairing. The "
     * - " separator views are never added.
     */
    private val languageIds = ArrayList<Int>()
    /**
     * Set in onSuccess and read later by onProductReceived and the click handler; the extras of
     * its packages are rewritten in place by onProductReceived.
     */
    private var remotePackageDescriptionList: PackageDescriptionList? = null
    /**
     * Stays null until the billing manager calls onProductReceived; while it is null, tapping an
     * unbought in-app package does nothing.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    /**
     * Overwritten by every displaySnackbar call, so it keeps only the last snackbar created.
     */
    private var snackBar: Snackbar? = null
    // Layout
    var currentView: View? = null
    var logoTicketing: ImageView? = null
    private var swipeRefreshPackage: SwipeRefreshLayout? = null
    private var scheduleTextView: TextView? = null
    /**
     * Single-column grid built in initDesign and attached to the list in fillPackageList.
     */
    lateinit var viewManager: RecyclerView.LayoutManager
    // Package list
    private var packageListManager: SMAPackageListManager? = null


    /**
     * CYCLE DE VIE
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the saved locale into all three language fields of the AppDescription singleton;
        // when nothing is saved, the first entry of APP_LOCALES is used. updatePackageList later
        // overwrites the same three fields.
        AppDescription.getInstance()?.apply {
            locale = SharedPref.read("app_locale_shared_pref", BuildConfig.APP_LOCALES[0])
            content_language = SharedPref.read("app_locale_shared_pref",
                    BuildConfig.APP_LOCALES[0])
            language = content_language
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.fragment_burger, container, false)
        // Runs on every view creation, before onStart has built the rest of the layout.
        setDialogPosition()
        return currentView
    }

    /**
     * Changes the gravity of the whole activity window, not only this fragment's view.
     */
    private fun setDialogPosition() {
        val window = requireActivity().window
        window.setGravity(Gravity.BOTTOM)
    }

    /**
     * initDesign must run before initContentViews, because the latter attaches listeners to
     * logoTicketing and swipeRefreshPackage and fills scheduleTextView, all of which initDesign
     * looks up. Since onStart runs each time the fragment becomes visible, the views are rebuilt
     * and the list is reloaded every time.
     */
    override fun onStart() {
        super.onStart()
        initDesign(TAG)
        initContentViews()
        // Package manager initialization
        packageManager = SMAPackageManager.getInstance(activity?.applicationContext)
        //Package list initialization
        packageListManager = SMAPackageListManager(requireActivity(), appSession, assetManager,
                this, null, this)
        // Loading is reported back through onSuccess or onError.
        packageListManager?.initPackageList()
    }

    override fun onPause() {
        // Removes the listener added in onSuccess, so billing results no longer reach this
        // fragment while it is paused; the cast expects the host to be MainActivity.
        super.onPause()
        (activity as MainActivity).billingManager?.removeBillingListener(this)
    }

    /**
     * CONFIGURATION INITIALIZATION
     */

    override fun initDesign(classPath: String) {
        // Top margin of the coordinator layout
        if (BuildConfig.APP_CATEGORY.contains("cernuschi")) {
            // For this category, the content starts a fraction of the way down the screen. For
            // example, a 2000 px tall display gives (2000 / 3.5).toInt() = 571 px of top margin.
            val coordinatorLayout =
                    currentView?.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                  FrameLayout.LayoutParams.MATCH_PARENT)
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            params.topMargin = (metrics.heightPixels/3.5).toInt()
            coordinatorLayout?.layoutParams = params
        }

        logoTicketing = currentView?.findViewById<ImageView>(R.id.logo_ticketing)

        // In these two categories the ticketing logo is hidden, so its click listener set in
        // initContentViews can never fire.
        if (BuildConfig.APP_CATEGORY == "liberationInSitu" || BuildConfig.APP_CATEGORY == "maisonVictorHugoInSitu") {
            logoTicketing?.visibility = View.GONE
        }else{
            logoTicketing?.setImageDrawable(
                    assetManager.getDrawable("picto_ticketing.png"))
        }

        // Schedule textview initialisation
        scheduleTextView = currentView?.findViewById<TextView>(R.id.schedule_textview)

        // Language list initialisation
        var textViewLanguage: TextView
        // A new layout manager is made on every onStart; fillPackageList attaches the newest one.
        viewManager = GridLayoutManager(context, 1)
        // initDesign runs on every onStart. Clearing the ids and the container's children keeps
        // the labels from being duplicated and keeps languageIds index-aligned with APP_LOCALES.
        languageIds.clear()
        val languageContainerLinearLayout =
                currentView?.findViewById<LinearLayout>(R.id.language_container)
        languageContainerLinearLayout?.apply {
            removeAllViews()

            // BuildConfig.APP_LOCALES and APP_LOCALES_TEXT are read as parallel arrays: the label
            // shown for locale i is the upper-cased text at the same index.
            for ((index, language) in BuildConfig.APP_LOCALES.withIndex()) {
                textViewLanguage = TextView(this@BurgerFragment.context).apply {
                    text = BuildConfig.APP_LOCALES_TEXT[index].uppercase(Locale.ROOT)
                    id = ViewCompat.generateViewId()
                    languageIds.add(id)
                    // updatePackageList reloads the list in the chosen language first. If that
                    // language differs from the saved one, updateLocale then restarts
                    // MainActivity; if it is the same, only the list is reloaded.
                    setOnClickListener {
                        updatePackageList(language)
                        updateLocale(Locale(language))
                    }
                    // The single-argument setTextAppearance overload exists only from API 23, so
                    // older devices need the overload that takes a context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextAppearance(R.style.LanguageTextStyle)
                    } else {
                        setTextAppearance(this@BurgerFragment.context, R.style.LanguageTextStyle)
                    }
                    layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    if (BuildConfig.APP_CATEGORY == "carnavalet") {
                        setPadding(Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                                0,
                                Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                                0)
                    }
                    if (BuildConfig.APP_CATEGORY.contains("cernuschi")) {
                        setPadding(Utils.dpToPx(this@BurgerFragment.context, 15.0f),
                                Utils.dpToPx(this@BurgerFragment.context, 5.0f),
                                Utils.dpToPx(this@BurgerFragment.context, 15.0f),
                                Utils.dpToPx(this@BurgerFragment.context, 5.0f))
                    }
                    if (BuildConfig.APP_CATEGORY.contains("museeVieRomantique")){
                        setPadding(Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                            Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                            Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                            Utils.dpToPx(this@BurgerFragment.context, 10.0f))
                        // The current params are copied into a new LinearLayout.LayoutParams so
                        // that margins can be set; the WRAP_CONTENT sizes are kept.
                        var params = LinearLayout.LayoutParams(this.layoutParams)
                        params.setMargins( Utils.dpToPx(this@BurgerFragment.context, 5.0f),
                                0,
                                Utils.dpToPx(this@BurgerFragment.context, 5.0f),
                                0)
                        layoutParams = params
                        setTypeface(ResourcesCompat.getFont(requireContext(), R.font.title))
                    }
                    if (BuildConfig.APP_CATEGORY.contains("cernuschi") || BuildConfig.APP_CATEGORY.contains("maisonVictorHugo")
                            || BuildConfig.APP_CATEGORY.contains("petitPalais") || BuildConfig.APP_CATEGORY == "galliera"
                            || BuildConfig.APP_CATEGORY.contains("balzac")) {
                        var params = LinearLayout.LayoutParams(this.layoutParams)
                        params.setMargins( Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                                0,
                                Utils.dpToPx(this@BurgerFragment.context, 10.0f),
                                0)
                        layoutParams = params
                    }
                }
                addView(textViewLanguage)
                // Adds a " - " separator after every label except the last one. For three locales,
                // separators follow indices 0 and 1 only.
                if (BuildConfig.APP_CATEGORY.contains("petitPalais") && index < BuildConfig.APP_LOCALES.size - 1) {
                    textViewLanguage = TextView(this@BurgerFragment.context).apply {
                        text = " - "
                        id = ViewCompat.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setTextAppearance(R.style.LanguageTextStyle)
                        } else {
                            setTextAppearance(this@BurgerFragment.context, R.style.LanguageTextStyle)
                        }
                    }
                    addView(textViewLanguage)
                }
            }
        }
        // Must come after all labels are added, because it finds them through languageIds.
        setLanguageTextColor()

        swipeRefreshPackage =
                currentView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_package)

        // currentView is set in onCreateView, which runs before onStart, so the lookup has a view
        // to search.
        packageListView = currentView!!.findViewById(R.id.package_list)

        // Pads both sides by half of the space left after a 210 dp column, which centres the list.
        // For example, a 1080 px wide screen at density 3 gives (1080 - 630) / 2 = 225 px on each
        // side.
        if (BuildConfig.APP_CATEGORY == "custom" || BuildConfig.APP_CATEGORY == "galliera") {
            val windowManager = requireContext().getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val width = size.x
            packageListView!!.setPadding(
                    (width - Utils.dpToPx(requireContext(), 210.0f))/2,
                    0,
                    (width - Utils.dpToPx(requireContext(), 210.0f))/2,
                    0)
        }
    }

    override fun initContentViews() {
        // Shows the selected pictogram and puts the normal one back 300 ms later, then opens the
        // category's ticketing page in a web view controller through MainActivity.
        logoTicketing?.setOnClickListener {
            logoTicketing?.setImageDrawable(
                    assetManager.getDrawable("picto_ticketing_selected.png"))
            // Animation
            Handler().postDelayed({
                logoTicketing?.setImageDrawable(
                        assetManager.getDrawable("picto_ticketing.png"))
            }, 300)
            // Redirect to the good page
            val ticketingUrl = when(BuildConfig.APP_CATEGORY){
                "liberation",
                "cernuschi" ->
                    "https://tickets.example/content"
                "cernuschiInSitu" ->
                    "tuto/index_home.html"
                else ->
                    "http://agenda.example/fr/agenda"
            }
            (activity as MainActivity).replaceFragment(
                     StructureManager.getWebViewController(requireActivity(), ticketingUrl, "", false))
        }

        // A pull to refresh reloads the list; onSuccess or onError later stops the spinner.
        swipeRefreshPackage?.setOnRefreshListener {
            packageListManager?.initPackageList()
        }

        // Called on every onStart, so the opening status shown is recomputed each time the
        // fragment is shown.
        setSchedule()
    }

    /**
     * SCHEDULE CONTROLLER
     */

    private fun setSchedule() {
        // Formats the date as year-month-day digits, the same form used for the keys under
        // "exceptions" and for the entries of closed_days and hidden_days in schedule.json.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(Date())
        // The call both reads and displays the schedule; its returned JSON is kept for comparison
        // with another copy.
        val localSchedule = managingLocalSchedule(date)

        //test online
        if (Utils.isOnline(context) && "".isNotEmpty()) {
            GlobalScope.launch {
                val client =  OkHttpClient()
                try {
                    client
                            .newCall(Request.Builder().url("").build())
                            .execute()
                            .body?.also {
                                val response = it.string()

                                // Potentially new schedule info
                                val distantSchedule = JSONObject(response)

                                // Schedule change about exception
                                val distantException: String? =
                                        distantSchedule.optJSONObject("exceptions")
                                                ?.optJSONObject(date)?.optString(
                                                SharedPref.read("app_locale_shared_pref",
                                                                BuildConfig.APP_LOCALES[0]))

                                val localException = localSchedule.optJSONObject("exceptions")
                                        ?.optJSONObject(date)?.optString(SharedPref.read(
                                                "app_locale_shared_pref",
                                                BuildConfig.APP_LOCALES[0]))

                                if (distantException != null && distantException != localException) {
                                    distantSchedule.getJSONObject("exceptions")
                                            .getJSONObject(date).put("isDisplayed",
                                                                     false)
                                    FileUtils.writeToFile(context, "schedule.json",
                                                          distantSchedule.toString())
                                }

                                managingLocalSchedule(date)
                            }
                } catch (exception: Exception) {
                    // Keep the local schedule on network or parsing failure
                }
            }
        }
    }

    /**
     * Reads schedule.json from the app's internal files and falls back to the bundled asset when
     * opening that file throws, for example before any copy has been written. It picks today's
     * hours, lets a dated exception replace them, then sets scheduleTextView. It may also show a
     * one-time message and save the file.
     */
    private fun managingLocalSchedule(date: String): JSONObject {
        var temporarySchedule: JSONArray
        val localScheduleString = try {
            Utils.getStringFromInputStream(context?.openFileInput("schedule.json"))
        } catch (exception: Exception) {
            Utils.getStringFromInputStream(context?.assets?.open("schedule.json"))
        }

        val localSchedule = JSONObject(localScheduleString)
        val exceptionList =
                localSchedule.optJSONObject("exceptions")

        // Default schedule of the day
        localSchedule.getJSONArray("week_days_schedule").also {
            // Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting one
            // indexes week_days_schedule from Sunday at 0. On a Wednesday (4), entry 3 is used.
            temporarySchedule = it.get(Calendar.getInstance()[Calendar.DAY_OF_WEEK]-1) as JSONArray
        }

        // When today has an exception entry, the closed_days list is not consulted at all, so an
        // exception can open a date that closed_days lists as closed.
        var hasException = false

            // Exceptions managing
        if (exceptionList?.optJSONObject(date) != null) {
            hasException = true
            val currentDay = exceptionList.optJSONObject(date)

            // Custom message at opening
            if (currentDay?.optString(SharedPref.read(
                            "app_locale_shared_pref", BuildConfig.APP_LOCALES[0]))?.isNotEmpty() == true) {
                if (!exceptionList.getJSONObject(date).optBoolean("isDisplayed")) {
                    // The dialog is posted to the UI thread so that this method does not need to
                    // run on it; requireActivity throws if the fragment is detached at this point.
                    requireActivity().runOnUiThread {
                        SMADialog(context).setCustomlayout(R.layout.dialog_1_button,
                            object : SMADialogListener {

                                override fun onCreate(dialog: Dialog) {
                                    dialog.window?.setBackgroundDrawable(
                                            ColorDrawable(Color.TRANSPARENT))
                                    dialog.findViewById<Button>(R.id.dialog_button)
                                            .setText(R.string.WORDING_OK)
                                    dialog.findViewById<Button>(R.id.dialog_button)
                                            .setOnClickListener { dialog.dismiss() }
                                    dialog.findViewById<TextView>(R.id.dialog_message).text =
                                            exceptionList.optJSONObject(date)
                                                    ?.optString(SharedPref.read(
                                                            "app_locale_shared_pref",
                                                            BuildConfig.APP_LOCALES[0]))
                                }

                            }).show()

                    }

                    // The flag is saved as soon as the dialog is posted, not when it is dismissed,
                    // so later calls never show the message again, even if the dialog was not
                    // seen.
                    exceptionList.getJSONObject(date).put("isDisplayed", true)
                    FileUtils.writeToFile(
                            context, "schedule.json", localSchedule.toString())
                }

            }

            // Specific schedule
            if (exceptionList.optJSONObject(date)?.optJSONArray("day_schedule") != null) {
                temporarySchedule = exceptionList.optJSONObject(date)?.optJSONArray("day_schedule") as JSONArray
            }
        }

        // Closed and hidden days managing
        var isClosed = false

        if (!hasException) {
            localSchedule.getJSONArray("closed_days").also { closedDays ->
                for (i in 0 until closedDays.length()) {
                    if (date == closedDays[i].toString()) {
                        scheduleTextView?.text = getString(R.string.CLOSED_TODAY)
                        isClosed = true
                        break
                    }
                }
            }
        }

        // Managing hidden days
        if (!isClosed) {
            var isDayHiddenDay = false
            localSchedule.getJSONArray("hidden_days").also { hiddendays ->
                for (i in 0 until hiddendays.length()) {
                    if (date == hiddendays[i].toString()) {
                        scheduleTextView?.visibility = View.GONE
                        isDayHiddenDay = true
                        break
                    }
                }
            }

            if (!isDayHiddenDay) {
                // An empty array means closed all day, and two elements are opening and closing
                // times. Any other length leaves the text as it was.
                if (temporarySchedule.length() == 0) {
                    // Closed day of the week
                    scheduleTextView?.text = getString(R.string.CLOSED_TODAY)
                } else if (temporarySchedule.length() == 2) {
                    // If the schedule contains 2 elements, they are the opening and closing times
                    // example: ["10:00", "19:00"]
                    var openingTime = temporarySchedule[0] as String
                    var closingTime = temporarySchedule[1] as String
                    // "10:00" is displayed as "10h00"; in the category matching "cernuschi" it is
                    // shortened further to "10h", while "10h30" is unchanged.
                    openingTime = openingTime.replace(":", "h")
                    closingTime = closingTime.replace(":", "h")

                    if (BuildConfig.APP_CATEGORY.contains("cernuschi")) {
                        openingTime = openingTime.replace("h00", "h")
                        closingTime = closingTime.replace("h00", "h")
                    }

                    val sdf = SimpleDateFormat("HH:mm", Locale.FRANCE)
                    // The current time is formatted and parsed back through "HH:mm", so it lands
                    // on the same default day as the two parsed schedule times and only the time
                    // of day is compared.
                    val currentTime = sdf.parse(sdf.format(Date()))
                    val openingTimeDate = sdf.parse(temporarySchedule[0] as String)
                    val closingTimeDate = sdf.parse(temporarySchedule[1] as String)

                    // The bounds are strict, so at exactly the opening or closing minute no branch
                    // matches and the text is left unchanged.
                    when {
                        currentTime.after(openingTimeDate) &&
                                currentTime.before(closingTimeDate) ->
                            scheduleTextView?.text =
                                    getString(R.string.OPENED_TODAY, closingTime) // Ouvert jusqu'à
                        currentTime.before(openingTimeDate) ->
                            scheduleTextView?.text =
                                    getString(R.string.OPEN_AT, openingTime) // Ouvre à
                        currentTime.after(closingTimeDate) ->
                            scheduleTextView?.text = getString(R.string.CLOSED) // Fermé
                    }
                }
            }
        }
        // Returns the parsed object, including any isDisplayed change made above.
        return localSchedule
    }

    /**
     * LANGUAGE
     */

    private fun setLanguageTextColor() {
        // The label whose locale equals the saved one gets the highlight style of the current
        // category; every other label gets its category's unselected text colour. Labels are found
        // through languageIds[i], so initDesign must have built them first.
        for ((i, language) in BuildConfig.APP_LOCALES.withIndex()) {
            if (SharedPref.read(
                            "app_locale_shared_pref",
                            BuildConfig.APP_LOCALES[0]) == language) {
                val view = currentView?.findViewById<TextView>(languageIds[i])
                if (BuildConfig.APP_CATEGORY.contains("petitPalais") ||
                        BuildConfig.APP_CATEGORY.contains("museeVieRomantique")) {
                    // The title font is applied only while the fragment still has a context;
                    // requireContext would throw otherwise.
                    context?.also {
                        view?.typeface = ResourcesCompat.getFont(requireContext(), R.font.title)
                    }
                }else{
                    view?.setTextColor(ContextCompat.getColor(
                            requireActivity(), R.color.color_accent))
                }
                if (BuildConfig.APP_CATEGORY.contains("cernuschi") ||
                        BuildConfig.APP_CATEGORY == "balzac") {
                    view?.setBackgroundResource(R.drawable.underline_accent)
                }
                if (BuildConfig.APP_CATEGORY.contains("museeVieRomantique")) {
                    view?.setBackgroundColor(Color.parseColor("#368f70"))
                    view?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }
                if (BuildConfig.APP_CATEGORY.contains("galliera")) {
                    view?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }
            } else {
                when (BuildConfig.APP_CATEGORY) {
                    "carnavalet" ->
                        currentView?.findViewById<TextView>(languageIds[i])
                                ?.setTextColor(Color.parseColor("#BCBCBC"))
                    "balzac" ->
                        currentView?.findViewById<TextView>(languageIds[i])
                                ?.setTextColor(Color.parseColor("#b5b5b5"))
                    "galliera" ->
                        currentView?.findViewById<TextView>(languageIds[i])
                                ?.setTextColor(Color.parseColor("#b4afa0"))
                    else ->
                        currentView?.findViewById<TextView>(languageIds[i])
                                ?.setTextColor(ContextCompat.getColor(
                                        requireActivity(), R.color.custom_black))
                }
            }
        }
    }

    /**
     * Does nothing when the locale's language is already the saved one. Otherwise it saves the
     * language, applies it through Lingver, replaces the main session and restarts MainActivity.
     */
    private fun updateLocale(locale: Locale) {
        if (locale.language != SharedPref.read(
                        "app_locale_shared_pref", BuildConfig.APP_LOCALES[0]))
        {
            SharedPref.write("app_locale_shared_pref", locale.language)
            Lingver.getInstance().setLocale(requireContext(), locale.language)
            // The main session is rebuilt so that its app_content is read in the new language.
            MainApp.appSessionList.remove(MainApp.getSession(MainApp.mainSessionIdx))
            // The rebuilt session is appended at the end of appSessionList, after the old one has
            // been removed.
            MainApp.appSessionList.add(MainApp.getNewSession(MainApp.mainSessionIdx, "", 1, requireActivity().application))
            activity?.also {
                // The new MainActivity receives session index 0 in "extra_app_session_idx", and
                // the current activity is finished, so this fragment is destroyed as well.
                val intent = Intent(requireActivity(), MainActivity::class.java)
                val bundle: Bundle = Bundle()
                bundle.putInt("extra_app_session_idx", 0)
                intent.putExtras(bundle)
                activity?.startActivity(intent)
                activity?.finish()
            }
        }
    }

    private fun fillPackageList(packageList: List<PackageDescription>) {
        // Sorts by the extras string, so packages are ordered by their tag text, which
        // onProductReceived rewrites; the mutable copy is handed to the adapter.
        val currentList = packageList.sortedWith (compareBy{ it.extras }).toMutableList()
        packageListView?.apply {
            setHasFixedSize(true)
            // The layout manager and adapter are attached on the UI thread, so this method can be
            // called from whatever thread a package or billing callback uses.
            activity?.runOnUiThread {
                layoutManager = viewManager
                adapter = PackageListAdapter(currentList, this@BurgerFragment)
                // The item decoration is added only when the list has none, so repeated fills in
                // these categories do not stack pager indicators.
                if ((BuildConfig.APP_CATEGORY == "maisonVictorHugo" ||
                    BuildConfig.APP_CATEGORY == "maisonVictorHugoInSitu" ||
                    BuildConfig.APP_CATEGORY == "custom" ||
                    BuildConfig.APP_CATEGORY == "galliera" ||
                    BuildConfig.APP_CATEGORY == "museeVieRomantique") &&
                    itemDecorationCount == 0) {
                    addItemDecoration(CirclePagerIndicatorDecoration(context))
                }
            }

        }
    }

    /**
     * PACKAGE HANDLING
     */

    override fun onFinishTask(packageName: String?) {
        // Called once a download finishes: the manager removes packages through
        // deleteRightPackages, then the package is launched if its id is among the installed ones.
        packageListManager?.deleteRightPackages()
        startLocalApp(packageName)
    }

    private fun updatePackageList(language: String) {
        // Shows the spinner and switches all three AppDescription language fields to the chosen
        // language before reloading. onSuccess then picks the packages of that language.
        swipeRefreshPackage?.isRefreshing = true
       AppDescription.getInstance()?.apply {
            locale = language
            content_language = language
            this.language = language
       }
        packageListManager?.initPackageList()
    }

    /**
     * Opens the intro page in a web view, with the TICKETING_PAGE string as its title.
     */
    override fun onClickWelcomeListItem(view: View) {
        (activity as MainActivity).replaceFragment(
                StructureManager.getWebViewController(requireActivity(),
                                                    "intro/index_home.html",
                                                    getString(R.string.TICKETING_PAGE),
                false))
    }

    /**
     * The cases are tried in order and the first match returns: an installed package id, a local
     * copy with the same guid, an unbought in-app product, and otherwise a download confirmation.
     */
    override fun onClickPackageListItem(view: View, currentPackage: PackageDescription) {
        // Native
        packageManager.packageList().forEach {
            if (it == currentPackage.package_unique_id) {
                (requireActivity() as MainActivity).startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, it)
                return
            }
        }

        // Check update
        for (packageDescription in packageManager.getSimpleLocalPackageDescriptionList()) {
            // A local copy with the same guid triggers an update confirmation when the device is
            // online; offline, the local copy is opened instead.
            if (packageDescription.guid == currentPackage.guid && packageDescription.isPackageInLocal) {
                if (Utils.isOnline(activity)) {
                    // Integer division truncates the size. For example, a package_filesize of
                    // 5000000 gives 4 in the message.
                    val size = currentPackage.package_filesize.toInt()/1048576

                    val messageContent = String.format(
                            getString(R.string.IN_APP_UPDATE_CONTENT), currentPackage
                            .package_title, size)
                    packageListManager
                            ?.startDialogConfirmation(messageContent, currentPackage.package_url,
                            currentPackage.package_unique_id, currentPackage.guid, true)
                } else {
                    (activity as MainActivity).startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX,
                            packageDescription.package_unique_id)
                }
                return
            }
        }

        // Not local
        // Check the inApp and isProductBought tags.
        val isProductBought = currentPackage.extras?.split(" ")?.firstOrNull {
            it.contains("isProductBought=")
        }?.removePrefix("isProductBought=")

        Log.d("Dev", "${currentPackage.in_app_id}, $isProductBought")

        // The in-app path needs a numeric in_app_id, an isProductBought tag and a value that
        // toBoolean does not read as true. A package without the tag, which billing has not yet
        // tagged, falls through to the download dialog.
        if (currentPackage.in_app_id?.toIntOrNull() != null && isProductBought != null
                && !isProductBought.toBoolean()) { // Package is inApp and not already bought
            Log.d("Dev", "V1")
            // When billing has not delivered products yet, skuDetailsList is null, nothing opens,
            // and the return below still ends the click.
            skuDetailsList?.apply {
                val currentViewControllerDescription = ViewControllerDescription().apply {
                    action = "fr.solrivo.smartguide.ui.fragment.InAppFragment"
                    descriptions = hashMapOf()
                    with(this.descriptions) {
                        put(resources.getString(R.string.default_title),
                            currentPackage.package_title)
                        put(resources.getString(R.string.in_app_package),
                            currentPackage)
                        val billingManager = (activity as MainActivity).billingManager
                        val purchases = billingManager?.getBoughtProducts()
                        // Sending product from bundle to InApp fragment
                        firstOrNull()?.also {
                            if (remotePackageDescriptionList?.packages
                                            ?.firstOrNull {pack ->
                                                pack.in_app_id == it.sku } != null
                            ) {
                                var isProductBought = false
                                if (purchases != null) {
                                    for (purchase in purchases) {
                                        if (purchase.skus.contains(it.sku)) {
                                            isProductBought = true
                                            break
                                        }
                                    }
                                }
                                put(resources.getString(R.string.in_app_sku_details),
                                    Gson().toJson(it))
                                put(resources.getString(R.string.in_app_product_bought),
                                    isProductBought)
                            }
                        }
                    }
                } // Apply with
                // The InApp fragment is only shown when a product has been received
                if (isNotEmpty()) {
                    val inAppFragmentBundle = Bundle().apply {
                        putSerializable("extra_view_controller",
                                        currentViewControllerDescription)
                    }
                    InAppFragment().apply {
                        arguments = inAppFragmentBundle
                        isCancelable = true
                    }.show(parentFragmentManager.beginTransaction(), "InAppFragment")
                }
            } // Apply
            return
        }

        // Reached for packages that are not in-app, or whose isProductBought tag is true.
        Log.d("Dev", "V2")
        // Simple package or inApp package already bought
        val size = currentPackage.package_filesize.toInt()/1048576

        val messageContent = String.format(
                getString(R.string.IN_APP_DOWNLOAD_CONTENT), currentPackage
                .package_title, size)
        packageListManager
                ?.startDialogConfirmation(messageContent, currentPackage.package_url,
                currentPackage.package_unique_id, currentPackage.guid, true)
    }

    /**
     * A null id, or an id that is not among the installed packages, does nothing.
     */
    private fun startLocalApp(currentPackageId: String?) {
        currentPackageId?.also {
            packageManager.packageList().forEach {
                if(it == currentPackageId) {
                    (activity as MainActivity).startNewApp(Constants.Identifiers.IN_APP_SESSION_IDX, it)
                    return
                }
            }
        }
    }

    override fun onProgress(progressOn100: Int, packageFile: File?, status: PackageStatus?) {
    }

    /**
     * A null description list is handled like having no connection: the list is shown empty. When
     * there are no packages for the current language, the list is also shown empty.
     */
    override fun onSuccess() {
        // Success fetching
        if (packageListManager?.getPackageDescriptionList() != null) {
            remotePackageDescriptionList = packageListManager?.getPackageDescriptionList()
            remotePackageDescriptionList!!.getLanguagePackages(AppDescription.getInstance()?.language)
                    ?.also {
                // In these four categories the list is not filled here. The billing manager is
                // started with the numeric in_app_ids, and onProductReceived fills the list once
                // prices arrive, so the list stays empty if billing never answers.
                if (BuildConfig.APP_CATEGORY == "petitPalais" ||
                        BuildConfig.APP_CATEGORY == "carnavalet" ||
                        BuildConfig.APP_CATEGORY == "museeVieRomantique" ||
                        BuildConfig.APP_CATEGORY == "galliera") {
                    // Only ids that parse as integers are passed to billing; ids that are null or
                    // non-numeric are skipped.
                    var ids: MutableList<String> = mutableListOf()
                    remotePackageDescriptionList?.packages?.also {
                        for (content in it) {
                            if (content.in_app_id != null) {
                                if (content.in_app_id?.toIntOrNull() != null) {
                                    ids.add(content.in_app_id!!)
                                }
                            }
                        }
                    }
                    (activity as MainActivity).billingManager?.addBillingListener(this@BurgerFragment)
                    (activity as MainActivity).billingManager?.apply {
                        start(ids)
                    }
                }else {
                    // Other categories show the list at once, then refine it when billing answers.
                    fillPackageList(remotePackageDescriptionList!!.getLanguagePackages(
                            AppDescription.getInstance()?.language))
                    // With a billing manager (structure's loadInApp), prices and purchases of the
                    // numeric in_app_ids come through onProductReceived, which refills the list.
                    (activity as MainActivity).billingManager?.apply {
                        addBillingListener(this@BurgerFragment)
                        start(remotePackageDescriptionList!!.packages.mapNotNull { it.in_app_id?.takeIf { id -> id.toIntOrNull() != null } })
                    }
                }
            } ?: fillPackageList(ArrayList())
        } else {
            // No Internet
            fillPackageList(ArrayList())
        }
        // Runs on every branch, so the spinner set by refresh, updatePackageList or onReload
        // always stops here.
        swipeRefreshPackage?.isRefreshing = false
    }

    override fun onReload() {
        // Same reload as a pull to refresh, with the spinner shown first.
        swipeRefreshPackage?.isRefreshing = true
        packageListManager?.initPackageList()
    }

    /**
     * IMPL InApp
     */

    override fun onProductReceived(skus: List<SkuDetails>) {
        // Saves the products for the click handler. For each sku, every package with the same
        // in_app_id has its tags rewritten, and the list is then refilled.
        skuDetailsList = skus
        val purchases = (activity as MainActivity).billingManager?.getBoughtProducts()
        skus.forEach { skU ->
            // The package to set the new tag
            remotePackageDescriptionList?.packages?.filter {
                it.in_app_id == skU.sku }?.forEach {

                // The product is already bought?
                var isProductBought = false
                // return@forEach only skips the rest of the current purchase; the loop goes on,
                // but once the flag is true it stays true.
                purchases?.forEach { purchase ->
                    if (purchase.skus.contains(skU.sku)) {
                        isProductBought = true
                        return@forEach
                    }
                }

                remotePackageDescriptionList!!.packages.filter {
                    it.in_app_id == skU.sku }?.forEach {
                    // When the product is not bought, the old price and isProductBought tags are
                    // dropped and new ones appended: "a price=1 isProductBought=false" with price
                    // 2 becomes "a price=2 isProductBought=false". When it is bought, only
                    // isProductBought is replaced and any old price tag is kept.
                    val tags = it.extras.split(" ")
                    var newExtras = ""
                    if (!isProductBought) {
                        tags.forEach { tag ->
                            if (!(tag.startsWith("price") || tag.startsWith("isProductBought"))) {
                                newExtras += "$tag "
                            }
                        }
                        newExtras += "price=${skU.price} isProductBought=false"
                    }else {
                        tags.forEach { tag ->
                            if (!(tag.startsWith("isProductBought"))) {
                                newExtras += "$tag "
                            }
                        }
                        newExtras += "isProductBought=true"
                    }
                    it.extras = newExtras
                }
            }
        }

        // remotePackageDescriptionList must already be set by onSuccess; it is, because billing is
        // started only from there.
        fillPackageList(remotePackageDescriptionList!!.getLanguagePackages(
                AppDescription.getInstance()?.language))
    }

    override fun onProductReceivedError() {
        // The billing errors all end in a red snackbar whose action reloads the package list.
        displaySnackbar(getString(R.string.ERROR_NO_INTERNET))
    }

    /**
     * Purchase results need no handling on this screen.
     */
    override fun onPurchasesSuccess(purchases: List<Purchase>?) {}

    override fun onPurchasesCanceled() {}

    override fun onPurchasesError(responseCode: Int?) {
        displaySnackbar(getString(R.string.ERROR_NO_INTERNET))
    }

    override fun onBillingClientError() {
        displaySnackbar(getString(R.string.BILLING_CLIENT_ERROR))
    }

    /**
     * A null text shows nothing. The snackbar stays until it is dismissed, and its action calls
     * initPackageList.
     */
    private fun displaySnackbar(errorText: String?) {
        if (errorText != null) {
            snackBar = Snackbar.make(currentView!!.findViewById(R.id.coordinator_layout),
                                     errorText, Snackbar.LENGTH_INDEFINITE)

            snackBar?.apply {
                setAction(this@BurgerFragment.context?.getString(R.string.ANDROID_RELOAD)) {
                    packageListManager?.initPackageList() }
                view?.setBackgroundColor(ContextCompat.getColor(
                        requireActivity(), R.color.red))
            }
            snackBar?.setActionTextColor(ContextCompat.getColor(
                    requireActivity(), R.color.white))
            snackBar?.show()
        }
    }

    /**
     * The error id picks the message: 1 gives the no-connection text, and any other id gives the
     * could-not-load text.
     */
    override fun onError(errorId: Int) {
        // 1: no connection, 2: the list could not be loaded or read.
        swipeRefreshPackage?.isRefreshing = false
        displaySnackbar(getString(if (errorId == 1) R.string.ERROR_NO_INTERNET else R.string.ERROR_COULD_NOT_LOAD_CONTENT))
    }

    /**
     * Cancelled updates need no handling here.
     */
    override fun onUpdateCancel(packageGuid: String?) {}
}

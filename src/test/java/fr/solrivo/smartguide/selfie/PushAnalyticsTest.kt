/*
 * Checks push notifications and analytics events under Robolectric. The push test initialises a
 * FirebaseApp by hand and reruns the Application's onCreate so that it starts the messaging
 * service. It then feeds that service two messages and a token and reads the posted notifications
 * from the NotificationManager shadow, deleting the FirebaseApp in finally. The analytics tests
 * open tabs, a POI and a media item. They compare the events that FirebaseAnalytics received, or
 * the events passed through Amplitude's middleware once app_description.json names Amplitude.
 */
package fr.solrivo.smartguide.selfie

import android.app.Notification
import android.app.NotificationManager
import com.amplitude.Amplitude
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.Screens
import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.notifications.CustomFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J24: the push service on the firebase-messaging stand-in, and the analytics events on the provider the description names. */
@RunWith(RobolectricTestRunner::class)
class PushAnalyticsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun serviceStartsOnceFirebaseHasAnAppAndPostsEachMessage() {
        // Nothing has started the service before a FirebaseApp exists.
        assertNull(shadowOf(app).nextStartedService)
        // The host's part, as the Google services plugin's generated options would do at start.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("museum").build())
        try {
            // onCreate runs again now that a FirebaseApp exists, and the next started service must
            // be the messaging service.
            app.onCreate()
            val started = shadowOf(app).nextStartedService
            assertEquals(CustomFirebaseMessagingService::class.java.name, started.component!!.className)
            val service = Robolectric.buildService(CustomFirebaseMessagingService::class.java, started).create().get()
            // A message with a notification payload posts its title and body. A data-only message
            // with title and body keys posts those values. onNewToken posts nothing, because
            // exactly two notifications are listed, in arrival order.
            service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Nocturne", "Ouvert jusqu'à 22 h ce soir")))
            service.onMessageReceived(RemoteMessage(mapOf("title" to "Atelier", "body" to "Atelier à 15 h"), null))
            service.onNewToken("token")
            assertEquals(listOf("Nocturne|Ouvert jusqu'à 22 h ce soir", "Atelier|Atelier à 15 h"),
                    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                            .map { it.extras.getString(Notification.EXTRA_TITLE) + "|" + it.extras.getString(Notification.EXTRA_TEXT) })
        } finally {
            // Deleting the default FirebaseApp keeps it from carrying over into other tests run in
            // the same process.
            FirebaseApp.getInstance().delete()
        }
    }

    @Test
    fun tabPoiAndMediaOpensReachTheFirebaseProvider() {
        val received = FirebaseAnalytics.getInstance(app)
        // Events already received are skipped later by dropping this many, so only this test's
        // events are compared.
        val before = received.receivedEvents().size
        // Session 0 is replaced by one built from app_structure_tabs.json before the launch.
        MainApp.appSessionList[0] = MainApp.getNewSession(0, "", 1, app, "app_structure_tabs.json", "app_content.json")
        // The keypad, listed first, is no tab: the tabs are then the screens after it.
        AppStructure.instance!!.getViewControllerDescription(1)!!.descriptions["isInPagerTab"] = false
        val main = Screens.launchPastSplash<MainActivity>()
        // Both the first tab, shown at launch, and the selected tab 1 are logged as tab_open with
        // their position and title key.
        main.findViewById<SMATabLayout>(R.id.tab).selectTab(1)
        Screens.idle(1)
        val poi = AppContent.instance!!.getPOI(1)!!
        main.replaceFragment(StructureManager.getPOIViewController(main, poi.title, poi.player_type, 1, poi.idx))
        Screens.idle(2)
        // Tapping the POI image logs media_open with the media idx 10 and type image.
        main.findViewById<android.view.View>(R.id.poi_image).performClick()
        Screens.idle(2)
        assertEquals(listOf("tab_open position=0 title=TITLE_TOURS", "tab_open position=1 title=TITLE_SEARCH",
                "poi_open title=Bouddha Amida", "media_open media_idx=10 type=image"), received.receivedEvents().drop(before).map { it.toString() })
    }

    @Test
    fun amplitudeNamedByTheDescriptionGetsTheEventsThroughItsClient() {
        // The replace needs exactly this text in the shipped description. Otherwise nothing
        // changes, the app stays on Firebase and the expected event never arrives.
        val description = File("src/main/assets/app_description.json").readText()
                .replace("\"analytics_provider\":\"firebase\",\"analytics_key\":null", "\"analytics_provider\":\"amplitude\",\"analytics_key\":\"museum-key\"")
        Screens.layAsset("app_description.json", description.toByteArray())
        val events = ArrayList<String>()
        // The host's part: Amplitude's client hands each event to this middleware, which keeps it off the network.
        Amplitude.getInstance().addEventMiddleware { payload, _ -> events.add(payload.event.eventType + " " + payload.event.eventProperties) }
        val main = Screens.launchPastSplash<MainActivity>()
        val poi = AppContent.instance!!.getPOI(1)!!
        main.replaceFragment(StructureManager.getPOIViewController(main, poi.title, poi.player_type, 1, poi.idx))
        Screens.idle(2)
        // Only poi_open is expected, with its properties serialized as JSON.
        assertEquals(listOf("poi_open {\"title\":\"Bouddha Amida\"}"), events)
    }
}

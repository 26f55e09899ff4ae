package fr.solrivo.smartguide.utils

import android.content.Context
import android.os.Bundle
import com.amplitude.Amplitude
import com.amplitude.Event
import com.google.firebase.analytics.FirebaseAnalytics
import fr.solrivo.smartguide.application.Constants
import org.json.JSONObject

/**
 * Sends the app's usage events to the analytics provider a session names ("amplitude",
 * "firebase" or "default"). "default" sends nothing. Each provider is a [Sink] registered with
 * [setSink]; started without one, "firebase" and "amplitude" get their client library's sink.
 */
class AnalyticsUtils private constructor() {

    /** Receives the events of one provider. */
    interface Sink {
        fun start(context: Context, key: String?)
        fun send(event: String, properties: Map<String, String>)
    }

    private var provider: String = DEFAULT_PROVIDER
    private var key: String? = null
    private var context: Context? = null

    /**
     * Selects the provider. Called for every session; calling it again with the same provider and
     * key does nothing.
     */
    fun start(context: Context, provider: String, key: String?) {
        if (provider == this.provider && key == this.key) return
        this.provider = provider
        this.key = key
        this.context = context.applicationContext ?: context
        // The provider's client library logs to its service unless a host plugged in its own sink.
        if (provider !in sinks) CLIENTS[provider]?.let { sinks[provider] = it }
        sinks[provider]?.start(this.context!!, key)
    }

    fun sendUrlOpen(url: String?) = send("url_open", mapOf("url" to (url ?: "")))

    fun sendTabOpen(title: String?, position: Int) =
            send("tab_open", mapOf("title" to (title ?: ""), "position" to position.toString()))

    /** type is "audio" or "image". */
    fun sendMediaOpen(mediaIdx: String, type: String) =
            send("media_open", mapOf("media_idx" to mediaIdx, "type" to type))

    fun sendOpenPOIEvent(poiTitle: String) = send("poi_open", mapOf("title" to poiTitle))

    private fun send(event: String, properties: Map<String, String>) {
        if (provider == DEFAULT_PROVIDER) return
        sinks[provider]?.send(event, properties)
    }

    /** "firebase": the events go to the FirebaseAnalytics client, parameters as strings. */
    private object FirebaseSink : Sink {
        private var analytics: FirebaseAnalytics? = null

        override fun start(context: Context, key: String?) {
            analytics = FirebaseAnalytics.getInstance(context)
        }

        override fun send(event: String, properties: Map<String, String>) {
            analytics?.logEvent(event, Bundle().apply { properties.forEach { (name, value) -> putString(name, value) } })
        }
    }

    /** "amplitude": the events go to Amplitude's client, with the key of the description, as this install's device. */
    private object AmplitudeSink : Sink {
        override fun start(context: Context, key: String?) {
            Amplitude.getInstance().init(key)
        }

        override fun send(event: String, properties: Map<String, String>) {
            Amplitude.getInstance().logEvent(Event(event, null, SharedPref.read("applicationUniqueIdentifier", ""))
                    .apply { eventProperties = JSONObject(properties) })
        }
    }

    companion object {
        private val CLIENTS: Map<String, Sink> = mapOf(Constants.Identifiers.FIREBASE_PROVIDER_IDENTIFIER to FirebaseSink,
                Constants.Identifiers.AMPLITUDE_PROVIDER_IDENTIFIER to AmplitudeSink)

        const val DEFAULT_PROVIDER = "default"
        private val PROVIDERS = setOf(Constants.Identifiers.AMPLITUDE_PROVIDER_IDENTIFIER,
                Constants.Identifiers.FIREBASE_PROVIDER_IDENTIFIER)

        private val sinks = HashMap<String, Sink>()
        private val instance = AnalyticsUtils()

        @JvmStatic
        fun get(): AnalyticsUtils = instance

        /** Plugs in the client of "amplitude" or "firebase"; null unplugs it. */
        @JvmStatic
        fun setSink(provider: String, sink: Sink?) {
            require(provider in PROVIDERS) { "unknown analytics provider $provider" }
            if (sink == null) sinks.remove(provider) else sinks[provider] = sink
            // A sink plugged in after its provider was selected starts at once.
            val context = instance.context
            if (sink != null && provider == instance.provider && context != null) sink.start(context, instance.key)
        }
    }
}

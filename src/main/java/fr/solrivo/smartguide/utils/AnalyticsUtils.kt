package fr.solrivo.smartguide.utils

import android.content.Context
import fr.solrivo.smartguide.application.Constants

/**
 * Sends the app's usage events to the analytics provider a session names ("amplitude",
 * "firebase" or "default"). "default" sends nothing. No SDK of either provider is bundled: each
 * provider is a [Sink] registered with [setSink]; a provider without one sends nothing.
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

    companion object {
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

package fr.solrivo.smartguide.utils

import java.util.Locale

object CalendarUtils {

    /**
     * A duration in ms as "m:ss", or "h:mm:ss" from one hour on; negative values show as 0:00.
     * For example 65000 gives "1:05".
     */
    @JvmStatic
    fun getFormattedTimeRemaining(ms: Long): String {
        val totalSeconds = ms.coerceAtLeast(0) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
    }
}

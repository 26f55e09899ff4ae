package fr.solrivo.smartguide.utils

import android.content.Context
import java.io.IOException

object FileUtils {

    /**
     * Replaces the app's private file name (read back with openFileInput) with content. A null
     * context does nothing.
     */
    @JvmStatic
    fun writeToFile(context: Context?, name: String, content: String) {
        if (context == null) return
        try {
            context.openFileOutput(name, Context.MODE_PRIVATE).use { it.write(content.toByteArray(Charsets.UTF_8)) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

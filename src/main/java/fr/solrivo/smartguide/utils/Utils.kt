/*
 * Static helpers used across the app: screen size and density from the context's display metrics,
 * a network check, Jackson JSON parsing of asset files and strings, stream-to-text reading,
 * picking an image size variant by probing the SMAAssetManager, pressed/selected icon state lists,
 * string resource lookup by name, font size correction, and URL normalization. There is no state
 * of their own; the font helpers read the AppStructure singleton, getParsedUrl reads
 * AppDescription and SharedPref, and the asset helpers go through the SMAAssetManager passed in.
 * Parsing errors are printed and turned into null rather than thrown.
 */
package fr.solrivo.smartguide.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.SpannedString
import android.util.TypedValue

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature

import fr.solrivo.smartguide.BuildConfig
import fr.solrivo.smartguide.data.config.AppDescription
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.utils.assets.SMAAssetManager

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object Utils {

    @JvmStatic
    fun isOnline(context: Context?): Boolean {
        // With a null context the safe call yields null, and casting null to the non-null
        // ConnectivityManager type throws instead of returning false.
        val cm = context?.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, which gives false.
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    @JvmStatic
    fun getWindowsWidth(context: Context): Int {
        // Physical pixels, not dp.
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getWindowsHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun getDp(context: Context): Float {
        // Pixels per dp, e.g. 2.0 on an xhdpi screen, so 10 dp is 20 px there.
        return context.resources.displayMetrics.density
    }

    @JvmStatic
    fun parseJson(fileName: String?, classObject: Class<*>?, smaAssetManager: SMAAssetManager): Any? {
        // An absent file (e.g. the optional beacon_region.json) gives null.
        val inputStream = smaAssetManager.getInputStream(fileName) ?: return null
        // A fresh mapper per call: unknown JSON properties are skipped, and a lone value where a
        // list is expected becomes a one-element list; FAIL_ON_EMPTY_BEANS only matters when
        // writing, not reading.
        val objectMapper = ObjectMapper()
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        var mapObject: Any? = null
        // Parse, mapping and read errors are printed and give null, so callers cannot tell a
        // malformed file from an absent one.
        try {
            mapObject = objectMapper.readValue(inputStream, classObject)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: JsonMappingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return mapObject
    }

    @JvmStatic
    fun parseJsonString(json: String?, classObject: Class<*>?): Any? {
        var mapObject: Any? = null
        try {
            val objectMapper = ObjectMapper()
            // Only unknown properties are relaxed here; unlike parseJson, a single value is not
            // accepted where an array is expected.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            mapObject = objectMapper.readValue(json, classObject)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: JsonMappingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return mapObject
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab"; after an IOException the text
     * read so far is returned.
     */
    fun getStringFromInputStream(inputStream: InputStream?): String {
        var bufferedReader: BufferedReader? = null
        val stringBuilder = StringBuilder()
        try {
            bufferedReader = BufferedReader(
                    InputStreamReader(inputStream))
            var line: String?
            line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bufferedReader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Closing happens only when both the stream and the reader exist.
                if (inputStream != null && bufferedReader != null) {
                    bufferedReader.close()
                    inputStream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return stringBuilder.toString()
    }

    /**
     * Returns the closest existing size variant of the image for the requested size,
     * falling back to the plain name when no variant exists.
     */
    @JvmStatic
    fun getImageNameToLoad(imageName: String?, size: Int, smaAssetManager: SMAAssetManager): String? {

        // A null name gives null, so callers must handle a missing image themselves.
        if (imageName == null) {
            return null
        }

        // An existing exact name wins over any size variant.
        if (smaAssetManager.getInputStream(imageName) != null) {
            return imageName
        }

        var name = imageName
        var extension = ".jpg"
        // Only .jpg and .png are split off; any other name keeps its full text and gets ".jpg"
        // appended, e.g. "map" is probed as "map_M.jpg".
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            extension = name.substring(name.length - 4,
                    name.length)
            name = name.substring(0, name.length - 4)
        }
        var imageToLoad: String
        // Size 0 to 5 asks for _S, _M, _L, _XL, _2XL, _3XL; each case tries the requested suffix,
        // then neighbours, keeping the first that exists. Example: size 2, "hall.png", only
        // hall_M.png present: hall_L.png and hall_XL.png are missing, hall_M.png is found and the
        // _S check is skipped. Size 4 never tries _S, and size 5 never tries _M or _S.
        when (size) {
            0 -> {//small
                imageToLoad = name + "_S" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_M" + extension
                }
            }
            1 -> {
                imageToLoad = name + "_M" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_L" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_S" + extension
                }
            }
            2 -> {
                imageToLoad = name + "_L" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_XL" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_M" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_S" + extension
                }
            }
            3 -> {
                imageToLoad = name + "_XL" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_L" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_M" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_S" + extension
                }
            }
            4 -> {
                imageToLoad = name + "_2XL" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_XL" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_L" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_M" + extension
                }
            }
            5 -> {
                imageToLoad = name + "_3XL" + extension
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_2XL" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_XL" + extension
                }
                if (smaAssetManager.getInputStream(imageToLoad) == null) {
                    imageToLoad = name + "_L" + extension
                }
            }
            else -> imageToLoad = name + extension
        }

        // If even the last candidate is missing, the plain base name is returned without being
        // checked, e.g. "hall" with no files gives "hall.jpg".
        return if (smaAssetManager.getInputStream(imageToLoad) == null) {
            name + extension
        } else
            imageToLoad
    }


    @JvmStatic
    fun getIconStateList(iconName: String, iconSelectColor: String?, smaAssetManager: SMAAssetManager): StateListDrawable? {
        try {
            val icon: Drawable
            val iconSelected: Drawable
            val iconPathSelected: String
            // A name containing "#" is read as a color such as "#FF0000"; a null or malformed
            // select color throws inside parseColor and the catch below turns it into null.
            if (iconName.contains("#")) {
                icon = ColorDrawable(Color.parseColor(iconName))
                iconSelected = ColorDrawable(Color.parseColor(iconSelectColor))

            } else {
                icon = smaAssetManager.getDrawable(iconName)
                // "icon.png" looks for "icon_selected.png"; other names use the same file for both
                // states.
                if (iconName.endsWith(".png") || iconName.endsWith(".jpg")) {
                    val pathName = iconName.substring(0, iconName.length - 4)
                    val extension = iconName.substring(iconName.length - 4)
                    iconPathSelected = pathName + "_selected" + extension
                } else {
                    iconPathSelected = iconName
                }
                // When no selected file exists, the base drawable passed through alpha(200) is
                // used for the selected states.
                iconSelected = smaAssetManager.getDrawable(iconPathSelected)
                        ?: smaAssetManager.getDrawable(iconName).alpha(200)
            }

            // Pressed, focused and selected show iconSelected, and inverse(icon) supplies the
            // drawable for the other states.
            return smaAssetManager.stateListDrawable
                    .pressed(iconSelected)
                    .focused(iconSelected)
                    .selected(iconSelected)
                    .inverse(icon)

        } catch (exception: Exception) {
            // Any failure, including a missing base drawable, yields null instead of a partial
            // state list.
            return null
        }

    }

    @JvmStatic
    fun getString(context: Context, name: String?): String? {

        var value: String? = null
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // NotFoundException, caught below.
            value = context.resources.getString(context.resources.getIdentifier
            (name, "string", context.packageName))
        } catch (e: Resources.NotFoundException) {
            // Missing resource: null is returned
        }
        return value
    }


    @JvmStatic
    fun dpToPx(c: Context?, dipValue: Float): Int {
        // The result is truncated, e.g. 3 dp at density 1.5 is 4.5 and becomes 4.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, c?.resources?.displayMetrics).toInt()
    }

    @JvmStatic
    fun getCorrectedTitleFontSize(fontSize: Int): Int {
        var correctedTitleFontSize = fontSize
        // A corrector of 0 (not configured) leaves the size unchanged. Otherwise the product is
        // truncated, e.g. 15 * 1.5 = 22.5 becomes 22.
        if (AppStructure.instance!!.globalTitleFontSizeCorrector != 0.0) {
            correctedTitleFontSize = (correctedTitleFontSize.toDouble() * AppStructure.instance!!.globalTitleFontSizeCorrector).toInt()
        }
        return correctedTitleFontSize
    }

    @JvmStatic
    fun getCorrectedDefaultFontSize(fontSize: Int): Int {
        var correctedDefaultFontSize = fontSize
        // Same rule as the title corrector: only a non-zero corrector applies, and the result is
        // truncated.
        if (AppStructure.instance!!.globalDefaultFontSizeCorrector != 0.0) {
            correctedDefaultFontSize = (correctedDefaultFontSize.toDouble() * AppStructure.instance!!.globalDefaultFontSizeCorrector).toInt()
        }
        return correctedDefaultFontSize
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        // Returns the same value as getWindowsWidth.
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun stringToSpanned(string: Any): Spanned? {

        // A String becomes a SpannedString with no spans; any other type, such as a number, gives
        // null.
        if (string is String) {
            return SpannedString(string)
        } else if (string is Spanned) {
            return string
        }

        return null
    }

    @JvmStatic
    fun getParsedUrl(context: Context, url: String?): String? {

        // A null URL gives null.
        var baseUrl = url ?: return null

        // Stripping the asset prefix leaves a path relative to the assets folder.
        if (baseUrl.startsWith("file:///android_asset/")) {
            baseUrl = baseUrl.replace("file:///android_asset/", "")

        }
        val appDescription = AppDescription.instance
        if (appDescription != null) {
            val locales = appDescription.locales
            if (locales != null) {
                for (s in locales) {
                    if (baseUrl.startsWith(s + "/")) {
                        baseUrl = baseUrl.removePrefix(s + "/")
                    }
                }
            }
        }

        // The rest of the URL names a string resource, e.g. "translated_about_url" reads string
        // about_url; replace removes every "translated_" occurrence, and an unknown name makes
        // getString throw NotFoundException, which is not caught here.
        if (baseUrl.startsWith("translated_")) {
            return context.getString(context.resources.getIdentifier(
                    baseUrl.replace("translated_", ""), "string", context.packageName))
        } else {
            return baseUrl
        }


    }

    @JvmStatic
    fun getParsedUrl(urlObject: LinkedHashMap<*, *>?): String? {
        return if (urlObject != null) {
            // The map is keyed by locale code; the locale comes from SharedPref, defaulting to the
            // first of BuildConfig.APP_LOCALES.
            val locale = SharedPref.read(
                    "app_locale_shared_pref", BuildConfig.APP_LOCALES[0])
            // A missing entry for the locale gives an empty string, while a null map gives null.
            if (urlObject[locale] != null)
                urlObject[locale]!!.toString()
            else
                ""
        } else
            null
    }


}

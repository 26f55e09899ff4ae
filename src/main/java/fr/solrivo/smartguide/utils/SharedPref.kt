/*
 * Keeps one app-private preferences file, named after the package, for strings, booleans and ints.
 * init must run first: before it, string reads return "" and string writes are dropped, while the
 * boolean and int methods and remove throw.
 */
package fr.solrivo.smartguide.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPref {

    private var mSharedPref: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        // Later calls keep the first instance, so any context works after startup.
        if (mSharedPref == null) {
            mSharedPref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun read(key: String?, defValue: String?): String {
        // A missing key with a null default also gives "", never null.
        return mSharedPref?.getString(key, defValue) ?: ""
    }

    @JvmStatic
    fun write(key: String?, value: String?) {
        if (mSharedPref != null) {
            val prefsEditor = mSharedPref?.edit()
            prefsEditor?.putString(key, value)
            // apply updates memory at once and writes to disk in the background.
            prefsEditor?.apply()
        }
    }

    @JvmStatic
    fun read(key: String?, defValue: Boolean): Boolean {
        return mSharedPref?.getBoolean(key, defValue)!!
    }

    @JvmStatic
    fun write(key: String?, value: Boolean) {
        val prefsEditor = mSharedPref!!.edit()
        prefsEditor.putBoolean(key, value)
        prefsEditor.apply()
    }

    @JvmStatic
    fun read(key: String?, defValue: Int): Int {
        return mSharedPref?.getInt(key, defValue)!!
    }

    @JvmStatic
    fun write(key: String?, value: Int?) {
        val prefsEditor = mSharedPref!!.edit()
        // A null value throws here rather than storing nothing.
        prefsEditor.putInt(key, value!!).apply()
    }

    @JvmStatic
    fun remove(key: String?) {
        mSharedPref!!.edit().remove(key).apply()
    }
}

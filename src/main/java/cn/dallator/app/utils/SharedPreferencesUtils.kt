/*
 * Wraps one private SharedPreferences file behind a singleton. put picks the typed setter from the
 * value's runtime type, getValue reads a value back by a numeric type code, and clear wipes the
 * file. The file is opened only once, in the constructor, from the application instance. The first
 * getInstance call must therefore come after that instance is set; otherwise preferences stays
 * null for the life of the process.
 */
package cn.dallator.app.utils

import android.content.Context
import android.content.SharedPreferences
import cn.dallator.app.YLBApplication

/**
 * 本地数据 保存
 *
 * 1,简单的数据存储
 * 2,键值对存储
 */
class SharedPreferencesUtils private constructor() {
    private var preferences: SharedPreferences? = null

    companion object {
        private var ourInstance: SharedPreferencesUtils? = null

        fun getInstance() = instance
        @get:JvmName("instanceOf")
        val instance: SharedPreferencesUtils
            get() {
                // Locking on the class object means concurrent first calls still create only one
                // instance.
                synchronized(SharedPreferencesUtils::class.java) {
                    if (ourInstance == null) {
                        ourInstance = SharedPreferencesUtils()
                    }
                }
                return ourInstance!!
            }

    }

    init {
        val context = YLBApplication.instance
        if (context != null) {
            preferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE)
        }
    }

    //存数据
    fun put(key: String?, obj: Any) {
        if (key != null) {
            val editor = preferences!!.edit()
            // Values of any other type are silently ignored, though apply still runs. A Set is
            // stored as a string set, so its elements must be Strings.
            when (obj) {
                is Int -> editor?.putInt(key, obj)
                is Long -> editor?.putLong(key, obj)
                is Boolean -> editor?.putBoolean(key, obj)
                is Float -> editor?.putFloat(key, obj)
                is Set<*> -> editor?.putStringSet(key, obj as MutableSet<String>)
                is String -> editor?.putString(key, obj.toString())
            }
            // apply updates the in-memory values at once and writes to disk in the background.
            editor?.apply()
        }
    }

    //取数据
    fun getValue(key: String, type: Int): Any? {
        var any: Any? = null

        // Type codes: 1 Int, 2 Long, 3 Boolean, 4 Float, 5 String, 6 string set, 7 Boolean. For a
        // missing key, codes 1, 2 and 4 return -1, code 6 returns null, code 3 returns false and
        // code 7 returns true. Any other code returns null.
        when (type) {
            1 -> any = preferences?.getInt(key, -1)
            2 -> any = preferences?.getLong(key, -1L)
            3 -> any = preferences?.getBoolean(key, false)
            4 -> any = preferences?.getFloat(key, -1F)
            5 -> any = preferences?.getString(key, "")
            6 -> any = preferences?.getStringSet(key, null)
            7 -> any = preferences?.getBoolean(key, true)
        }
        return any
    }

    //清除所有内容
    internal fun clear() {
        preferences?.let {
            it.edit()?.clear()?.apply()
        }
    }
}

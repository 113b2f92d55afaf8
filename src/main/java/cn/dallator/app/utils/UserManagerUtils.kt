/*
 * Keeps the logged-in user and their profile info in memory and mirrors both as JSON in
 * SharedPreferencesUtils. Reads are lazy: getCurrentUser, getCurrentUserInfo and isLogin load from
 * prefs only while the cached field is null. login, saveUserInfo and update set the cache first
 * and then serialize it through userJson or userInfoJson, which read back through the getters.
 * logout clears both caches and their stored copies. A separate non-wifi cache flag is loaded once
 * in init and saved with saveNonWifiCache.
 */
package cn.dallator.app.utils

import android.text.TextUtils

import com.google.gson.Gson
import com.dalvovex.networkapi.api.apiutils.GsonUtils
import com.dalvovex.networkapi.api.model.UserInfoModel
import com.dalvovex.networkapi.api.model.UserModel
import com.dalvovex.networkapi.utils.LogUtils

/**
 * 登录
 */
object UserManagerUtils {


    private var _currentUser: UserModel? = null

    private var _currentUserInfo: UserInfoModel? = null

    /**
     * 返回当前登录用户
     */
    fun getCurrentUser(): UserModel? {
        return _currentUser ?: run {
            readingUserFromPrefs()
            _currentUser
        }
    }

    fun getCurrentUserInfo(): UserInfoModel? {
        return _currentUserInfo ?: run {
            readingUserInfoFromPrefs()
            _currentUserInfo
        }
    }

    /**
     * 登入 并保存
     */
    fun login(user: UserModel) {
        login(user, true)
    }


    /**
     * 保存用户信息
     */
    fun saveUserInfo(userInfo: UserInfoModel) {
        saveUserInfo(userInfo, true)
    }


    fun update(user: UserModel? = _currentUser) {
        _currentUser = user
        writeUserToPrefs(true)
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        // A null cache triggers a read from prefs, so after a cold start this can be true without
        // any login call.
        LogUtils.d("isLogin  _currentUser == null is " + (_currentUser == null))
        if (_currentUser == null) {
            readingUserFromPrefs()
            return _currentUser != null
        }
        return true
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo(userInfo: UserInfoModel, Prefs: Boolean) {
        _currentUserInfo = userInfo
        if (Prefs) {
            writeUserInfoToPrefs()
        }
    }

    /**
     * 登入
     */
    private fun login(user: UserModel, Prefs: Boolean) {
        // Must be assigned before the write, because userJson serializes getCurrentUser() and
        // would otherwise pick up the old value.
        _currentUser = user
        if (Prefs) {
            writeUserToPrefs( true)
        }
    }


    /**
     * 退出登入
     */
    fun logout() {
        // Clears the stored user JSON and sets the login flag false. The cached and stored user
        // info are cleared as well.
        if (isLogin()) {
            //清除偏好
            writeUserToPrefs( false)
            // With the flag now false, a later getCurrentUser or isLogin re-reads prefs and finds
            // no user, and the empty info string keeps getCurrentUserInfo null too.
            _currentUser = null
            _currentUserInfo = null
            SharedPreferencesUtils.instance.put("current_user_info", "")
        }
    }


    /**
     * 从偏好中读取
     */
    @SuppressWarnings("unchecked")
    private fun readingUserFromPrefs() {
        val isLogin = SharedPreferencesUtils.instance.getValue("login", 3) as Boolean
        // The user JSON is read only while the login flag is true; an empty string leaves the
        // cache null.
        if (isLogin) {
            //json Obj
            val userJsonString = SharedPreferencesUtils.instance.getValue("current_user", 5) as String
            if (!TextUtils.isEmpty(userJsonString)) {
                //json To model
                _currentUser = Gson().fromJson(userJsonString, UserModel::class.java)
            }
        }
    }


    /**
     * There is no login flag check here; logout writes an empty string to this key so that nothing
     * is found afterwards.
     */
    private fun readingUserInfoFromPrefs() {
        //json Obj
        val userInfoString = SharedPreferencesUtils.instance.getValue("current_user_info", 5) as String
        if (!TextUtils.isEmpty(userInfoString)) {
            //json To model
            _currentUserInfo = Gson().fromJson(userInfoString, UserInfoModel::class.java)
        }
    }

    /**
     * 写数据到 首选项
     * @param isLogin 是否登入
     */
    private fun writeUserToPrefs(isLogin: Boolean) {
        if (isLogin) {
            SharedPreferencesUtils.instance.put("current_user", userJson)
        } else {
            SharedPreferencesUtils.instance.put("current_user", "")
        }
        // The flag is written after the JSON, and logging out stores an empty string instead of
        // removing the key.
        SharedPreferencesUtils.instance.put("login", isLogin)
    }

    /**
     * 写数据到 首选项
     */
    private fun writeUserInfoToPrefs() {
        SharedPreferencesUtils.instance.put("current_user_info", userInfoJson)
    }



    /**
     * Kotlin runs property initializers and init blocks in source order, so the init block below
     * replaces this default with the stored value when the object is created.
     */
    private var nonWifiCache =false

    init {
        nonWifiCache = isNonWifiCache
    }

    /**
     * 非wifi环境下的 缓存收听 状态
     */
    private val isNonWifiCache: Boolean
    get() {
        val value = SharedPreferencesUtils.instance.getValue("key_non_wifi_cache_status", 3)
        return value as Boolean
    }

    /**
     * 保存状态
     */
    fun saveNonWifiCache(cache: Boolean) {
        // Updates memory and prefs together so the two stay equal.
        nonWifiCache = cache
        SharedPreferencesUtils.instance.put("key_non_wifi_cache_status", cache)
    }


    /**
     * 获取用户json
     */
    private val userJson: String
        get() = GsonUtils.gson.toJson(getCurrentUser())


    /**
     * 获取userInforJson
     */
    private val userInfoJson: String
        get() = GsonUtils.gson.toJson(getCurrentUserInfo())

}

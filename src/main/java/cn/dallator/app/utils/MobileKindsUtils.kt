/*
 * Keeps two per-user lists of phone numbers in SharedPreferences, a black list and an old list,
 * each stored as one comma-separated string. Writes append ",value" straight to storage. Lookups
 * read through in-memory lists that are filled from storage on first use. isInLocalMobiles returns
 * 0 for a black-listed number, 2 for an old one and 1 otherwise.
 */
package cn.dallator.app.utils

import android.text.TextUtils

object MobileKindsUtils {
    private var blacksMobiles = ArrayList<String>()
    private var oldsMobiles = ArrayList<String>()

    /**
     * The username is read once, when the object is first initialised, so the keys stay fixed for
     * the process; with no user, the string template appends the text null.
     */
    private var mobileKindsBlack = "mobile_kinds_black" + "${UserManagerUtils.getCurrentUser()?.username}"
    private var mobileKindsOld = "mobile_kinds_old" + "${UserManagerUtils.getCurrentUser()?.username}"

    fun saveBlackMobileKinds(mobiles: String) {
        SharedPreferencesUtils.getInstance()
            .put(this.mobileKindsBlack, mobiles)
    }

    fun addBlackMobileKinds(mobile: String) {
        var mobileKindsCache = SharedPreferencesUtils.getInstance()
            .getValue(this.mobileKindsBlack, 5) as String
        // With "111,222" stored, adding "333" saves "111,222,333".
        saveBlackMobileKinds("$mobileKindsCache,$mobile")
        // An empty cache is left alone; the next lookup reloads it from storage, which already
        // holds the new entry.
        if (blacksMobiles != null && blacksMobiles.isNotEmpty()) {
            blacksMobiles.add(mobile)
        }
    }

    fun saveOldMobileKinds(mobiles: String) {
        SharedPreferencesUtils.getInstance()
            .put(this.mobileKindsOld, mobiles)
    }

    fun addOldMobileKindList(mobiles: String) {
        var mobileKindsCache = SharedPreferencesUtils.getInstance()
            .getValue(this.mobileKindsOld, 5) as String
        saveOldMobileKinds("$mobileKindsCache,$mobiles")
        var tempOLDs = mobiles.split(",")
        // The argument may hold several comma-separated numbers; each is cached only if the cache
        // was already loaded.
        if (oldsMobiles.isNotEmpty()) tempOLDs.forEach {
            oldsMobiles.add(it)
        }
    }

    fun isInLocalMobiles(mobile: String): Int {
        var type = 1
        // On first load every stored entry is copied into the cache before the result is set, so
        // there is no early return here; with "111,222" stored and mobile "222", both are cached
        // and type becomes 0.
        if (blacksMobiles.isEmpty()) {
            var mobileKindsCache = SharedPreferencesUtils.getInstance()
                .getValue(mobileKindsBlack, 5) as String
            if (!TextUtils.isEmpty(mobileKindsCache)) {
                var tempBlacks = mobileKindsCache.split(",")
                tempBlacks.forEach {
                    blacksMobiles.add(it)
                    if (it == mobile) {
                        type = 0
                    }
                }
            }
        } else {
            if (blacksMobiles != null && blacksMobiles.isNotEmpty()) {
                blacksMobiles.forEach {
                    if (it == mobile) {
                        return 0
                    }
                }
            }
        }
        if (oldsMobiles.isEmpty()) {
            var mobileKindsCache = SharedPreferencesUtils.getInstance()
                .getValue(mobileKindsOld, 5) as String
            if (!TextUtils.isEmpty(mobileKindsCache)) {
                var TempOlds = mobileKindsCache.split(",")
                TempOlds.forEach {
                    oldsMobiles.add(it)
                    // The type != 1 guard keeps a black-list hit from being downgraded to 2.
                    if (it == mobile && type == 1) {
                        type = 2
                    }
                }
            }
        } else {
            if (oldsMobiles != null && oldsMobiles.isNotEmpty()) {
                oldsMobiles.forEach {
                    if (it == mobile) {
                        return 2
                    }
                }
            }
        }
        return type
    }
}

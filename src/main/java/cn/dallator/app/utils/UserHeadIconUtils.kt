/*
 * Turns a drawable resource name into its id in the application package, giving 0 when no drawable
 * matches.
 */
package cn.dallator.app.utils

import cn.dallator.app.YLBApplication

object UserHeadIconUtils {


    /**
     * 获取用户头像icon
     */
    fun getUserIcon(resName: String): Int {
        val resources = YLBApplication.instance!!.resources
        return resources.getIdentifier(resName, "drawable", YLBApplication.instance!!.packageName)
    }
}

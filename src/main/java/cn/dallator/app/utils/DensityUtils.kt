package cn.dallator.app.utils

import android.app.Activity
import android.app.Application

/**
 * Screen adaptation: scales an activity's density so that the screen is always DESIGN_WIDTH_DP
 * wide, the 375-wide design the app's sizes follow (see DisplayUtils). Called before
 * super.onCreate, so the views inflated afterwards use the scaled values.
 */
object DensityUtils {

    private const val DESIGN_WIDTH_DP = 375f

    fun setDensity(application: Application?, activity: Activity) {
        val appMetrics = (application ?: activity.application).resources.displayMetrics
        // The user's font scale is kept: scaledDensity keeps its ratio to density.
        val fontScale = appMetrics.scaledDensity / appMetrics.density
        val targetDensity = appMetrics.widthPixels / DESIGN_WIDTH_DP
        val activityMetrics = activity.resources.displayMetrics
        activityMetrics.density = targetDensity
        activityMetrics.scaledDensity = targetDensity * fontScale
        activityMetrics.densityDpi = (160 * targetDensity).toInt()
    }
}

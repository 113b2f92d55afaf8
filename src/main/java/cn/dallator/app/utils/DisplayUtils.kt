/*
 * Converts between px, dp and sp using the Context's display metrics. It also scales widths from a
 * 375-unit-wide design to the device width returned by DeviceUtils.getScreenWidth. The methods
 * keep no state. One instance is created lazily under a class lock in the companion and reached
 * through instance or getInstance.
 */
package cn.dallator.app.utils

import android.content.Context

class DisplayUtils private constructor() {
  /**
   * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
   */
  fun px2dip(
    context: Context,
    pxValue: Float
  ): Int {
    val resources = context.resources
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to nearest: 100 px at density 3.0 gives
    // 33.33 + 0.5, which becomes 33.
    return (pxValue / scale + 0.5f).toInt()
  }

  /**
   * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
   */
  fun dip2px(
    context: Context,
    dipValue: Float
  ): Int {
    val resources = context.resources
    val scale = resources.displayMetrics.density
    // Example: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
    return (dipValue * scale + 0.5f).toInt()
  }

  /**
   * px→sp
   */
  fun px2sp(
    context: Context,
    pxValue: Float
  ): Int {
    val resources = context.resources
    // scaledDensity includes the user's font-size setting, so unlike px2dip the result changes
    // with the system font scale.
    val fontScale = resources.displayMetrics.scaledDensity
    return (pxValue / fontScale + 0.5f).toInt()
  }

  /**
   * sp→px
   */
  fun sp2px(context: Context, spValue: Int): Int {
    val resources = context.resources
    val fontScale = resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5f).toInt()
  }

  /**
   * 根据手机的分辨率将以375为标准的宽度按比例换算(根据比例算出实际数值)
   */
  fun getDroportion(
      context: Context,
      width: Int
  ): Int {
    // A width of zero or less returns 1 instead of dividing by 375 / width. Example: width 100 on
    // a 1080 px screen gives 1080 / 3.75 = 288.
    return if (width > 0) {
      (DeviceUtils.getScreenWidth(context) / (375f / width)).toInt()
    } else 1
  }

  /**
   * 根据手机的分辨率将以375为标准的宽度按比例换算
   */
  fun getDroportion(
      context: Context,
      width: Float
  ): Int {
    // Same as the Int overload with a Float width: 187.5 on a 1080 px screen gives 1080 / 2.0 =
    // 540.
    return if (width > 0) {
      (DeviceUtils.getScreenWidth(context) / (375 / width)).toInt()
    } else 1
  }

  /**
   * 计算屏幕宽度以375为屏幕宽度(屏幕适配)
   */
  fun getScreenToWidth(
      contxt: Context,
      width: Float
  ): Int {
    // Has no width guard, so zero gives 0 and a negative width gives a negative result; 187.5 on
    // 1080 px gives 0.5 × 1080 = 540.
    return (width / 375 * DeviceUtils.getScreenWidth(contxt)).toInt()
  }

  /**
   * 计算屏幕宽度以375为屏幕宽度(屏幕适配)
   */
  fun getDipWidth(
      contxt: Context,
      width: Float
  ): Int {
    return (width / 375 * DeviceUtils.getScreenWidth(contxt)).toInt()
  }

  companion object {
    private var mInstance: DisplayUtils? = null

    fun getInstance() = instance
    /**
     * Renames the JVM getter to instanceOf, because a getter named getInstance would clash with
     * the function above.
     */
    @get:JvmName("instanceOf")
    val instance: DisplayUtils
      get() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls create only one instance.
        synchronized(DisplayUtils::class.java) {
          if (mInstance == null) {
            mInstance = DisplayUtils()
          }
          return mInstance!!
        }
      }
  }
}

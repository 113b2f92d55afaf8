package cn.dallator.app.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import cn.dallator.app.common.GlideApp

import com.bumptech.glide.request.RequestOptions

/**
 * Image loads through Glide (network URLs or local file paths).
 */
object ImageLoadUtils {

    /**
     * Loads the image cropped to a circle (head portraits). A null or empty url leaves the view as
     * it is.
     */
    fun loadCircleImage(context: Context, url: String?, imageView: ImageView) {
        if (url.isNullOrEmpty() || isGone(context)) {
            return
        }
        GlideApp.with(context)
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }

    /**
     * Loads the image as it is (logos and pictures). A null or empty url leaves the view as it is.
     */
    fun loadNetImage(context: Context, url: String?, imageView: ImageView) {
        if (url.isNullOrEmpty() || isGone(context)) {
            return
        }
        GlideApp.with(context)
            .load(url)
            .into(imageView)
    }

    /** Glide refuses loads for a destroyed activity; such late callbacks are skipped. */
    private fun isGone(context: Context): Boolean {
        return context is Activity && (context.isFinishing || context.isDestroyed)
    }
}

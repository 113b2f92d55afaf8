package cn.dallator.app.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import cn.dallator.app.common.GlideApp

import com.dalvovex.networkapi.api.model.CommonModel
import com.youth.banner.loader.ImageLoader

/**
 * Loads the Banner's slides with Glide. A slide is a CommonModel from the home banner request
 * (its imgUrl is shown); any other value (a URL, a file, a resource id) goes to Glide as it is.
 */
class GlideImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        if (context == null || path == null || imageView == null) {
            return
        }
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            return
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val model: Any = if (path is CommonModel) path.imgUrl else path
        GlideApp.with(context).load(model).into(imageView)
    }
}

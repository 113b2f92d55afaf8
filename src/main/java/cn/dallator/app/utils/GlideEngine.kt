/*
 * Implements PictureSelector's ImageEngine on Glide, with every request bound to the context
 * passed in. Plain previews, GIFs, folder covers and grid cells load straight into the given
 * ImageView. The two long-picture preview variants decode a Bitmap into a CustomTarget and pass it
 * to showBitmap. showBitmap checks the size and shows the picture in either the subsampling view
 * or the plain view, hiding the other. One shared instance comes from createGlideEngine.
 */
package cn.dallator.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The image loader PictureSelector draws its grid, folders and previews with, backed by Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    /** Preview of one picture. */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview that can show a long picture: a long one goes into the subsampling view (which can
     * pan and zoom it), any other into the plain image view.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The no-argument CustomTarget asks Glide for the original size, so a long picture reaches
        // the subsampling view at full resolution; asBitmap is needed because showBitmap reads the
        // decoded width and height.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadStarted(placeholder: Drawable?) {
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // On failure only the loading indicator goes away; neither view is touched, so
                // whatever they showed before stays.
                callback?.onHideLoading()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                showBitmap(resource, imageView, longImageView)
            }

            // Nothing to release here: the target keeps no reference of its own to the bitmap it
            // handed to the views.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /** As above, without loading callbacks. */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        // Same path as the variant above; a failed load leaves both views as they were.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                showBitmap(resource, imageView, longImageView)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /** Folder cover: a small centre-cropped thumbnail with rounded corners. */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Glide decodes at 180 x 180 times 0.5, that is 90 x 90 pixels; the square is cropped
        // first, so the 8 px corners round the cropped edges.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .sizeMultiplier(0.5f)
            .transform(CenterCrop(), RoundedCorners(8))
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    /** Animated GIF. */
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    /** Grid cell: a centre-cropped 200 px thumbnail. */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    /**
     * A long picture needs a subsampling view to go into: with longImageView null, every picture
     * takes the plain branch whatever its size.
     */
    private fun showBitmap(resource: Bitmap, imageView: ImageView, longImageView: SubsamplingScaleImageView?) {
        val isLong = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
        if (isLong) {
            longImageView!!.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            longImageView.setQuickScaleEnabled(true)
            longImageView.setZoomEnabled(true)
            longImageView.setDoubleTapZoomDuration(100)
            // fills the width; the picture scrolls vertically from its top
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            longImageView.setImage(ImageSource.bitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
        } else {
            // The subsampling view may still be showing a long picture loaded earlier into the
            // same pair of views, so it is hidden explicitly.
            longImageView?.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setImageBitmap(resource)
        }
    }

    companion object {
        @Volatile
        private var instance: GlideEngine? = null

        @JvmStatic
        fun createGlideEngine(): GlideEngine {
            // Double-checked locking: the second null check inside the lock stops two threads that
            // both saw null from building two engines, and @Volatile makes the finished instance
            // visible to other threads.
            return instance ?: synchronized(GlideEngine::class.java) {
                instance ?: GlideEngine().also { instance = it }
            }
        }
    }
}

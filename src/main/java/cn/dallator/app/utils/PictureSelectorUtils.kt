/*
 * Opens the PictureSelector gallery for images only, in single-select mode, with Glide as the
 * required loading engine, a four-column grid and exactly one pick allowed. All five overloads
 * build the same chain. They differ only in the host (Activity or Fragment) and in how the pick
 * comes back: a request code answered in the host's result handling, an OnResultCallbackListener
 * that receives the LocalMedia list, or a FilePathCallBack that is given each selected item's
 * path. Changing any picker option means editing all five chains in the same way.
 */
package cn.dallator.app.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import cn.dallator.app.interfaces.FilePathCallBack
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.dalvovex.networkapi.utils.LogUtils

object PictureSelectorUtils {

    /**
     * 获取图库或拍照的图片
     */
    fun openGalleryPhotoWithCamera(context: Activity, requestCode: Int) {
        // The pick comes back through the host's onActivityResult with the given request code.
        PictureSelector.create(context)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)//单选模式下选中后直接返回
            .imageEngine(GlideEngine.createGlideEngine())        // 外部传入图片加载引擎，必传项
            .maxSelectNum(1)                // 最大图片选择数量
            .minSelectNum(1)                // 最小选择数量
            .imageSpanCount(4)              // 每行显示个数
            .forResult(requestCode)
    }
    /**
     * Same chain as the Activity version, but started from a Fragment, so the result is routed to
     * that fragment together with requestCode.
     */
    fun openGalleryPhotoWithCamera(context: Fragment, requestCode: Int) {
        PictureSelector.create(context)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)//单选模式下选中后直接返回
            .imageEngine(GlideEngine.createGlideEngine())        // 外部传入图片加载引擎，必传项
            .maxSelectNum(1)                // 最大图片选择数量
            .minSelectNum(1)                // 最小选择数量
            .imageSpanCount(4)              // 每行显示个数
            .forResult(requestCode)
    }
    /**
     * Sends the selection straight to listener, so no request code or result override is needed in
     * the host.
     */
    fun openGalleryPhotoWithCamera(context: Activity, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(context)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)//单选模式下选中后直接返回
            .imageEngine(GlideEngine.createGlideEngine())        // 外部传入图片加载引擎，必传项
            .maxSelectNum(1)                // 最大图片选择数量
            .minSelectNum(1)                // 最小选择数量
            .imageSpanCount(4)              // 每行显示个数
            .forResult(listener)
    }
    /**
     * Fragment-hosted form of the listener variant. Because min and max are both 1, a confirmed
     * pick gives the listener a one-element list.
     */
    fun openGalleryPhotoWithCamera(context: Fragment, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(context)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)//单选模式下选中后直接返回
            .imageEngine(GlideEngine.createGlideEngine())        // 外部传入图片加载引擎，必传项
            .maxSelectNum(1)                // 最大图片选择数量
            .minSelectNum(1)                // 最小选择数量
            .imageSpanCount(4)              // 每行显示个数
            .forResult(listener)
    }
    /**
     * Wraps the listener so callers only see file paths. On cancel, callback is never invoked, so
     * callers must not rely on it to reset any waiting state.
     */
    fun openGalleryPhotoWithCamera(context: Fragment, callback: FilePathCallBack) {
        PictureSelector.create(context)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)//单选模式下选中后直接返回
            .imageEngine(GlideEngine.createGlideEngine())        // 外部传入图片加载引擎，必传项
            .maxSelectNum(1)                // 最大图片选择数量
            .minSelectNum(1)                // 最小选择数量
            .imageSpanCount(4)              // 每行显示个数
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    // A null list is treated like a cancel: nothing reaches callback.
                    result?.run {
                        for (media in result) {
                            // Runs once per selected item, which is at most once given
                            // maxSelectNum(1). The path is passed exactly as LocalMedia holds it.
                            callback.result(media.path)
                        }
                    }
                }

                override fun onCancel() {
                    // Cancel is only logged, so the caller gets no signal.
                    LogUtils.d("PictureSelector Selector Image cancel")
                }
            })
    }
}

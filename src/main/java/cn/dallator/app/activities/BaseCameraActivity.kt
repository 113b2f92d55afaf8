/*
 * Lets a subclass pick an image from the document picker or the camera, upload it, and receive the
 * server's file path through onBackUrl. checkPermissions is the entry point. It either sends any
 * missing permissions to PermissionsActivity under request code 4, or opens the selection popup
 * straight away. The popup's choice starts openAlbum or takePhoto, and onActivityResult turns each
 * successful result into a local path that setImage stores in mTempPhotoPath. uploadPic reads that
 * shared field, so it does nothing until a pick or capture has succeeded.
 */
package cn.dallator.app.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.FileUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.SelectPicPopupWindows

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.disposables.Disposable

import java.io.File

abstract class BaseCameraActivity : BaseActivity() {
    /**
     * Request codes that onActivityResult matches to tell an album pick from a camera capture;
     * both differ from 4, the permission screen's code.
     */
    private val CHOOSE_PHOTO = 100
    private val TAKE_PHOTO = 101

    private var imageUri: Uri? = null
    /**
     * Local path of the last chosen or captured image, written by setImage and read by uploadPic.
     */
    var mTempPhotoPath: String? = null
    /**
     * Where takePhoto asks the camera to write. It is read back when the capture returns
     * RESULT_OK, because that result is handled without looking at its Intent.
     */
    private var mCameraPhotoPath: String? = null
    private val PERMISSIONS = arrayOf<String>(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Receives the server-side file path after an upload; it is not called when the response
     * carries no data.
     */
    abstract fun onBackUrl(url: String?)

    /**
     * type is passed unchanged to requestUploadPic, and the subscription is handed to
     * addDisposable as soon as it starts.
     */
    fun uploadPic(type: Int) {
        if (mTempPhotoPath == null) {
            return
        }

        showLoading()

        // Uploads whatever mTempPhotoPath holds at this point: a path stored by setImage after
        // an album pick or a completed capture.
        ApiManager.getInstance().requestUploadPic(type, File(mTempPhotoPath))
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel?>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<CommonModel?>) {
                    val data = t.data
                    if (data != null) {
                        onBackUrl(data.filePath)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求出错")
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result from PermissionsActivity: resultCode 2 opens the selection popup, 3 shows a
        // failure toast, and any other code does nothing.
        if (requestCode == 4) {
            when (resultCode) {
                2 -> showSelectPicPopupWindows()
                3 -> ToastUtils.showCustomToast("权限申请失败!")
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PHOTO) {
                val uri = data?.data
                if (uri != null) {
                    // Album results arrive as a content URI; FileUtils resolves it to a file path,
                    // and an empty path leaves the previous mTempPhotoPath in place.
                    val photoPath = FileUtils.getFilePathByUri(this, uri)
                    if (!TextUtils.isEmpty(photoPath)) {
                        setImage(photoPath)
                    }
                }
            } else if (requestCode == TAKE_PHOTO) {
                setImage(mCameraPhotoPath)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun checkPermissions() {
        // Above API 22, runtime permissions apply. The popup opens directly only when all three
        // permissions are granted; a single missing one sends the whole array to
        // PermissionsActivity.
        if (Build.VERSION.SDK_INT > 22) {
            var needRequestPermission = false
            for (permission in PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermission = true
                    break
                }
            }
            if (needRequestPermission) {
                val permissionsIntent = Intent(this, PermissionsActivity::class.java)
                permissionsIntent.putExtra("key_permission_array", PERMISSIONS)
                permissionsIntent.putExtra("orientation_landscape", true)
                startActivityForResult(permissionsIntent, 4)
            } else {
                showSelectPicPopupWindows()
            }
        } else {
            showSelectPicPopupWindows()
        }

    }

    private fun openAlbum() {
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        openIntent.addCategory(Intent.CATEGORY_OPENABLE)
        openIntent.type = "image/*"
        startActivityForResult(openIntent, CHOOSE_PHOTO)
    }

    private var selectPicPopupWindows :SelectPicPopupWindows ?=null

    open fun showSelectPicPopupWindows() {

        // The popup is built once and reused on later calls; in its callback, tag 0 opens the
        // album and tag 1 the camera.
        if(selectPicPopupWindows == null){
            selectPicPopupWindows =SelectPicPopupWindows(this)
            selectPicPopupWindows!!.setSingleCallback { position, tag ->
                if (tag == 0) {
                    openAlbum()
                } else if (tag == 1) {
                    takePhoto()
                }
            }

        }
        selectPicPopupWindows.let {
            it?.showPopupWindow(window.decorView)
        }

    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(1)

        // Every capture targets the same photo.jpg in a fixed folder on external storage,
        // replacing the previous capture; the folder is created first if it is absent.
        val dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + "yulaba" + File.separator
        val dirFile = File(dirPath)
        if (!dirFile.exists())
            dirFile.mkdirs()
        val photoFile = File(dirFile, "photo.jpg")
        mCameraPhotoPath = photoFile.absolutePath
        // The camera app receives a FileProvider content URI, while mCameraPhotoPath keeps the
        // matching absolute path for onActivityResult.
        imageUri = FileProvider.getUriForFile(this, "cn.pelvira.app.fileProvider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        this.intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    open fun setImage(file: String?) {
        // A null path is ignored, so the earlier mTempPhotoPath stays.
        if(file==null){
            return
        }
        mTempPhotoPath = file
    }

}

/*
 * Lets the user write feedback text, optionally attach one picture from the gallery or camera, and
 * submit it. The attach button goes through checkPermissions, which either opens
 * PermissionsActivity with request code 4 or shows the picture chooser popup directly. The popup's
 * callback starts a gallery pick or a camera capture, and onActivityResult passes the resulting
 * path to setImage, which stores it in mTempPhotoPath. Submitting runs checkFeedBack and then
 * uploadPic. uploadPic first uploads the stored picture if there is one and hands the returned
 * server path to saveFeedBack; with no picture it saves with an empty path. A save that returns a
 * message opens the my-feedback list and closes this screen.
 */
package cn.dallator.app.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.FileUtils
import cn.dallator.app.utils.ImageCompressUtil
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

import kotlinx.android.synthetic.main.fragment_feed_back.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineFeedBackActivity : BaseActivity() {

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult; both differ
     * from the 4 used for the permission screen.
     */
    private val CHOOSE_PHOTO = 100
    private val TAKE_PHOTO = 101
    /**
     * Path of the picture to upload on submit, where null or empty means no attachment; setImage
     * sets it and the remove button clears it.
     */
    private var mTempPhotoPath: String? = null
    /**
     * File the camera is told to write to, read back when the TAKE_PHOTO result arrives because
     * the result intent is not used for the path.
     */
    private var mCameraPhotoPath: String? = null
    private var imageUri: Uri? = null
    private var selectPicPopupWindows: SelectPicPopupWindows? = null

    /**
     * On API 23 and up, all three must already be granted for the chooser to open directly; if any
     * one is missing, PermissionsActivity is launched instead.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun getLayoutId(): Int {
        return R.layout.fragment_feed_back
    }

    override fun initView() {
    }

    override fun initListener() {
        ivBack.setOnClickListener { v -> finish() }
        //我的反馈
        tvMyFeedback.setOnClickListener { v -> myFeedBackList() }
        //提交反馈
        btnFeedBack.setOnClickListener { v -> checkFeedBack() }
        //上传图片
        tvAddFeedBackImg.setOnClickListener { v -> checkPermissions() }
        //移除图片
        ivFeedBackRemove.setOnClickListener { v ->
            rlFeedBackImg.visibility = View.GONE
            // Clearing the path, and not only hiding the preview, is what stops uploadPic from
            // sending the removed picture.
            mTempPhotoPath = null
        }

        etFeedBack.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against the 500 limit after every edit.
                tvFBNumStat.text = "${s.toString().length}/500"
            }
        })
    }

    //我的反馈信息
    private fun myFeedBackList() {
        GlobalScope.launch {
            val jumpIntent = Intent(this@MineFeedBackActivity, MineContainerActivity::class.java)
            // MineContainerActivity gets a bundle that names the fragment to show by the string
            // resource id my_feedback.
            val bundle = Bundle()
            bundle.putInt("KEY_FRAGMENT_TAG", R.string.my_feedback)
            jumpIntent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(jumpIntent)
        }
    }

    //提交反馈信息
    private fun checkFeedBack() {
        // Because the text is trimmed, input of only spaces counts as empty and is rejected, and
        // focus goes back to the field.
        val fbContent = etFeedBack.text.toString().trim()
        if (TextUtils.isEmpty(fbContent)) {
            ToastUtils.showCustomToast("反馈描述不能为空")
            inputEtFocus(etFeedBack)
            return
        }

        // The contact field is optional, and an empty string is passed on as is.
        val contactPath = etFeedBackMobile.text.toString().trim()

        uploadPic(fbContent, contactPath)
    }

    //上传反馈图片
    private fun uploadPic(fbContent: String, contactPath: String) {
        // The loading view is shown once here and dismissed by the callbacks of whichever request
        // ends the chain.
        showLoading()
        // With no attachment, the upload is skipped and the feedback is saved with an empty file
        // path.
        if (TextUtils.isEmpty(mTempPhotoPath)) {
            saveFeedBack(fbContent, contactPath, "")
            return
        }
        mTempPhotoPath?.let {
            // Uploads the picture with type argument 1; on success the server's filePath is passed
            // to saveFeedBack, so the save only starts after the upload succeeds.
            ApiManager.instance.requestUploadPic(1, File(it))
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                    override fun onFailure(t: ApiException?) {
                        ToastUtils.showToastShot("请求出错")
                        dismissLoadingView()
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                        dismissLoadingView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Hands the subscription to the base activity through addDisposable.
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<CommonModel>) {
                        val commonModel = t.data
                        commonModel?.let {
                            saveFeedBack(fbContent, contactPath, it.filePath)
                        }
                    }
                })
        }

    }

    //保存反馈内容
    private fun saveFeedBack(fbContent: String, contactPath: String, filePath: String?) {
        // Sends the text, the contact, the uploaded path and a type flag, which is 0 when the
        // complaint radio button is checked and 1 otherwise.
        ApiManager.instance.requestFeedBackSave(
            fbContent, contactPath, filePath, if (rBtnComplaint.isChecked) 0 else 1
        )
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求失败")
                    dismissLoadingView()
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    val message = t.data
                    // If a message comes back, it is shown, the feedback list opens and this
                    // screen finishes; the loading view is dismissed in either case.
                    message?.let {
                        ToastUtils.showCustomToast(it)
                        myFeedBackList()
                        finish()
                    }
                    dismissLoadingView()
                }
            })
    }

    /**
     * 输入框获取焦点
     */
    private fun inputEtFocus(et: EditText) {
        // Both focus flags are set before requestFocus so the field can take focus even if the
        // layout made it unfocusable.
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 4 is the PermissionsActivity launch from checkPermissions. For it, the
        // result code itself decides the outcome, not RESULT_OK, and result codes other than 2 and
        // 3 are ignored.
        if (requestCode == 4) {
            //权限申请回调
            when (resultCode) {
                //权限申请出错
                3 -> {
                    ToastUtils.showCustomToast("权限申请失败!")
                }
                //权限申请通过
                2 -> {
                    showSelectPicPopupWindows()
                }
            }
        } else if (resultCode == RESULT_OK) {
            when (requestCode){
                CHOOSE_PHOTO -> {
                    //选择相册
                    data?.data?.let {
                        // The gallery returns a content Uri, which is turned into a file path
                        // here; an empty path leaves the current picture unchanged.
                        val path = FileUtils.getFilePathByUri(this, it)
                        if (!TextUtils.isEmpty(path)) {
                            setImage(path)
                        }
                    }
                }
                // The camera wrote to mCameraPhotoPath, which takePhoto set before launching it.
                TAKE_PHOTO -> {
                    //拍照
                    setImage(mCameraPhotoPath)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * 检查相机权限
     */
    private fun checkPermissions() {
        // Below API 23 permissions are granted at install, so the chooser opens without a check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (PERMISSIONS.any {
                    ContextCompat.checkSelfPermission(baseContext, it) != PackageManager.PERMISSION_GRANTED
                }) {
                //申请权限操作
                val intent = Intent(this, PermissionsActivity::class.java)
                intent.putExtra("key_permission_array", PERMISSIONS)
                intent.putExtra("orientation_landscape", true)  // set true if you want to be able to show permissions request dialog in landscape mode
                startActivityForResult(intent, 4)
            }else{
                showSelectPicPopupWindows()
            }
        }else{
            showSelectPicPopupWindows()
        }
    }

    /**
     * 打开相册
     */
    private fun openAlbum() {
        //打开相册进行选择，设置intent的action属性
        val intentToPickPic = Intent(Intent.ACTION_PICK, null)
        intentToPickPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intentToPickPic, CHOOSE_PHOTO)
    }


    /**
     * 选择更换图片的弹出窗口
     */
    private fun showSelectPicPopupWindows() {
        // The popup is created once and reused. In its callback, index 0 opens the gallery, 1
        // opens the camera, and any other value does nothing.
        if (this.selectPicPopupWindows == null) {
            this.selectPicPopupWindows = SelectPicPopupWindows(this)
            this.selectPicPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(callbackData: Int?, index: Any?) {
                    if (index == 0) {
                        openAlbum()
                    } else if (index == 1) {
                        takePhoto()
                    }
                }
            })
        }
        // The window's decor view is the anchor the popup is shown against.
        val contentView = this.window.decorView
        this.selectPicPopupWindows?.showPopupWindow(contentView)
    }

    //拍照
    private fun takePhoto() {
        val intentToTakePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentToTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //获取相机拍摄的原图并保存
        val dirFile = File(Environment.getExternalStorageDirectory().toString()+File.separator+"yulaba"+File.separator)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }

        // The file name never changes, so each new photo overwrites the previous one.
        val file = File(dirFile,"photo.jpg")
        mCameraPhotoPath = file.absolutePath
        // The camera app gets a FileProvider Uri as EXTRA_OUTPUT so it can write to this file;
        // FileProvider throws if the file lies outside the paths configured for that authority.
        imageUri = FileProvider.getUriForFile(this, "cn.pelvira.app.fileProvider", file)
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intentToTakePhoto, TAKE_PHOTO)
    }


    /**
     * 处理需要显示的图片
     */
    private fun setImage(imagePath: String?) {
        if (imagePath == null)
            return
        rlFeedBackImg.visibility = View.VISIBLE
        var realPath = ImageCompressUtil.displayPath(this, imagePath)
        // The path returned by ImageCompressUtil.displayPath is kept unless it is empty or the
        // original file is at most 150000 bytes. For example, a 120000-byte photo uses its own
        // path, while a 400000-byte one uses the returned path.
        if ((TextUtils.isEmpty(realPath) || File(imagePath).length() <= 150000))
            realPath = imagePath

        mTempPhotoPath = realPath
        // The preview decodes the same file that will be uploaded, so what the user sees is what
        // gets attached.
        val bitmap = BitmapFactory.decodeFile(realPath)
        ivFeedBack.setImageBitmap(bitmap)
    }


}

/*
 * Reads phone numbers with the camera or from an album or camera photo, and either collects them
 * into a list or returns a single one. Once requestData has a token, bitmap frames from the camera
 * view go to uploadToBaidu, which sends at most one per second, Base64-encoded, to upLoadCheck.
 * Each recognised text line is reduced by StringUtils.getTelnum and passed to setPhone, which
 * either finishes with the first valid number or adds new ones to phones, the list the
 * RecyclerView adapter shows. Photos take the same upLoadCheck route without the time limit.
 * Frames, responses and skipped uploads call readPixel again, except when the service returns an
 * error message.
 */
package cn.dallator.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.BuildConfig
import cn.dallator.app.R
import cn.dallator.app.adapter.ScanPhoneAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.common.GlobalConstants
import cn.dallator.app.utils.AssetsUtils
import cn.dallator.app.utils.FastYuvToRGBUtils
import cn.dallator.app.utils.FileUtils
import cn.dallator.app.utils.FlashlightManager
import cn.dallator.app.utils.ImageCompressUtil
import cn.dallator.app.utils.SoundPoolHelper
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.SelectPicPopupWindows
import cn.dallator.app.widget.scan.CameraView
import cn.dallator.app.widget.scan.SimpleCallback
import cn.dallator.app.widget.scan.TesseractUtil

import com.playablestudio.caowt.utils.Base64CoderUtils
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.model.BaiduCheckModel
import com.dalvovex.networkapi.api.model.BaiduCommonModel
import com.dalvovex.networkapi.utils.LogUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_scan_phone.*

import java.io.File
import java.util.ArrayList

import kotlin.random.Random

/**
 * Layout, listeners and camera permission come from BaseActivity hooks; camera frames, the photo
 * pickers and the adapter callback all end in setPhone or the phones count.
 */
class ScanPhoneActivity : BaseActivity() {

    /**
     * Tracks the torch so the toggle, the icon and onStop stay in step.
     */
    private var isOpenFlash = false

    /**
     * Set by takePhoto; mTempPhotoPath holds the file path read back in onActivityResult.
     */
    private var imageUri: Uri? = null
    private var mTempPhotoPath: String? = null

    private var assetsUtils: AssetsUtils? = null

    /**
     * Backs scanPhoneAdapter directly, so every add must be followed by a notify call on the
     * adapter.
     */
    private var phones = ArrayList<String>()

    private val CHOOSE_PHOTO = 100
    private val TAKE_PHOTO = 101

    private var selectPicPopupWindows: SelectPicPopupWindows? = null

    private var scanPhoneAdapter: ScanPhoneAdapter? = null

    private var isFromHome = false

    /**
     * From the only_one extra: stop at the first valid number instead of building a list.
     */
    private var isOnlyOne = false

    /**
     * Stays empty until requestData gets a non-empty access_token; upLoadCheck sends whatever
     * value it holds.
     */
    private var baiduToken = ""

    private var fastYuvToRGB: FastYuvToRGBUtils? = null

    override fun getLayoutId(): Int = R.layout.activity_scan_phone

    override fun initView() {
        requestCPermissions()
        rvPhoneList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        scanPhoneAdapter = ScanPhoneAdapter(phones)
        rvPhoneList.adapter = scanPhoneAdapter

        copyTrainedData()
        // In only-one mode the list, its switch, the tips and the template button are hidden,
        // since no list is built.
        isOnlyOne = intent.getBooleanExtra("only_one", false)
        isFromHome = intent.getBooleanExtra("isFromHome", false)
        fastYuvToRGB = FastYuvToRGBUtils(this@ScanPhoneActivity)
        if (isOnlyOne) {
            llSwitch.visibility = View.GONE
            tips.visibility = View.GONE
            llList.visibility = View.GONE
            llCreateTemplate.visibility = View.GONE
        }
    }

    private fun copyTrainedData() {
        // Copies the traineddata assets only when the target directory has no files, whether the
        // lookup returns null or an empty array.
        val files = FileUtils.getInstance().getDirFiles(GlobalConstants.SAVE_TRAINED_DATA_PATH)
        if (null == files || files.isEmpty()) {
            assetsUtils = AssetsUtils(this)
            assetsUtils?.copyAssetsToSD("traineddata", GlobalConstants.SAVE_TRAINED_DATA)
            assetsUtils?.setFileOperateCallback(object : AssetsUtils.FileOperateCallback {
                override fun onSuccess() {
                    //成功
                }

                override fun onFailed(error: String) {
                    //失败
                }
            })
        }
    }

    /**
     * Returns null unchanged; otherwise a new bitmap turned by degress, filtered, so for 90 a
     * 640x480 frame becomes 480x640.
     */
    fun rotateBitmap(mBitmap: Bitmap?, degress: Float): Bitmap? {
        var bitmap = mBitmap
        if (bitmap != null) {
            val m = Matrix()
            m.postRotate(degress)
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
        return bitmap
    }

    private fun startCheckPic() {
        // Raw YUV frames go to local OCR, whose result is only logged; bitmap frames go to the
        // remote recognition path.
        cvScanPhone.setPreviewCallback(object : CameraView.PreviewCallback {
            override fun onPreviewFrame(data: ByteArray?, imageWidth: Int, imageHeight: Int, angle: Int) {
                if (data != null) {
                    var bitmap = fastYuvToRGB?.convertYuvToRGB(data, imageWidth, imageHeight)
                    // Turned by a fixed 90 degrees before catchPhoneRect cuts out the area passed
                    // to scanNumber.
                    bitmap = rotateBitmap(bitmap, 90f)
                    TesseractUtil.getInstance().scanNumber(TesseractUtil.getInstance().catchPhoneRect(bitmap, null), object : SimpleCallback {
                        override fun response(result: String) {
                            LogUtils.d("result = $result")
                        }
                    })
                }
                // Called even when data is null.
                cvScanPhone.readPixel()
            }

            override fun onPreviewFrame(bitmap: Bitmap?) {
                if (bitmap != null) {
                    uploadToBaidu(bitmap)
                }
            }
        })
    }

    /**
     * Requests the access token that upLoadCheck sends with each image.
     */
    override fun requestData() {
        ApiManager.getInstance().requestBaiduToken()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaiduCommonModel>() {
                    override fun onSuccess(t: BaiduCommonModel) {

                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }

                    override fun onNext(t: BaiduCommonModel) {
                        if (!TextUtils.isEmpty(t.access_token)) {
                            baiduToken = t.access_token
                        }
                        // readPixel is called only when a token is present, so bitmap frames are
                        // not sent before there is a token to send with them.
                        if (cvScanPhone != null && !TextUtils.isEmpty(baiduToken)) {
                            cvScanPhone.readPixel()
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        dismissLoadingView()
                    }
                })
    }

    /**
     * Sends one Base64 image with the current token and feeds every recognised line to setPhone.
     */
    private fun upLoadCheck(image: String) {
        ApiManager.getInstance().requestBaiduCheck(image, baiduToken)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaiduCheckModel>() {
                    override fun onSuccess(t: BaiduCheckModel) {

                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }

                    override fun onNext(t: BaiduCheckModel) {
                        val result = t.words_result
                        if (null != result) {
                            LogUtils.d("识别结果 = " + result)
                            result.forEach {
                                val telnum = StringUtils.getTelnum(it.words)
                                // The isFinishing check stops later lines in the same response
                                // from reaching setPhone after an only-one match has already
                                // called finish.
                                if (telnum != null && !isFinishing) {
                                    setPhone(telnum)
                                }
                            }
                        }

                        // An error message is shown and readPixel is not called; without one,
                        // readPixel is called after every response, also for uploads from a photo.
                        val errorMsg = t.error_msg
                        if (errorMsg != null) {
                            ToastUtils.showCustomToast(errorMsg)
                        } else {
                            cvScanPhone.readPixel()
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        dismissLoadingView()
                    }

                })
    }

    /**
     * Time of the last sent frame; starting at 0 means the first frame is never held back.
     */
    private var upLoadBaiduCheck = 0L

    /**
     * Used for camera frames: an empty encoding or a frame within the one-second window calls
     * readPixel instead of uploading.
     */
    @SuppressLint("CheckResult")
    private fun uploadToBaidu(bitmap: Bitmap?) {
        val image = Base64CoderUtils.bitmapToBase64(bitmap)
        if (TextUtils.isEmpty(image)) {
            cvScanPhone.readPixel()
            return
        }
        val time = System.currentTimeMillis()
        // at most one recognition request per second
        if ((time - upLoadBaiduCheck) > 1000) {
            upLoadBaiduCheck = System.currentTimeMillis()
            upLoadCheck(image!!)
        } else {
            cvScanPhone.readPixel()
        }

    }

    /**
     * Used for photos: no time limit, and an image that encodes to an empty string is dropped
     * without a message.
     */
    @SuppressLint("CheckResult")
    private fun uploadToBaidu(filePath: String) {
        val bitmap = BitmapFactory.decodeFile(filePath)
        val image = Base64CoderUtils.bitmapToBase64(bitmap)
        if (TextUtils.isEmpty(image)) {
            return
        }
        upLoadCheck(image!!)
    }

    /**
     * Linear scan of phones by string equality; used only on the UI thread inside setPhone.
     */
    private fun hasRepeat(phone: String): Boolean {
        phones.forEach {
            if (it == phone) {
                return true
            }
        }
        return false
    }

    /**
     * Numbers failing isPhoneNumberValid are ignored. Only-one mode either opens
     * SendDetailSearchActivity (launched from home) or sets RESULT_OK with the phone extra, then
     * finishes.
     */
    private fun setPhone(phone: String) {
        if (StringUtils.isPhoneNumberValid(phone)) {
            if (isOnlyOne) {
                if (isFromHome) {
                    val intent = Intent(this@ScanPhoneActivity, SendDetailSearchActivity::class.java)
                    intent.putExtra("phone", phone)
                    startActivity(intent)
                } else {
                    val intent = Intent()
                    intent.putExtra("phone", phone)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            } else {
                // View.post puts the list change on the UI thread, where the adapter and the count
                // text may be touched.
                cvScanPhone.post {
                    // This sound plays for every valid number; a duplicate also gets the second
                    // sound and a toast and is not added.
                    SoundPoolHelper.getInstance().playAssets("sound.wav", 0, 0, 1f)
                    if (!hasRepeat(phone)) {
                        phones.add(phone)
                        scanPhoneAdapter?.notifyItemInserted(phones.size - 1)
                        // Adds at the end, so the new index is size - 1, e.g. the third number
                        // goes in at position 2 and the list scrolls there.
                        tvSum.text = getString(R.string.sum_count, phones.size)
                        rvPhoneList.scrollToPosition(phones.size - 1)
                    } else {
                        SoundPoolHelper.getInstance().playAssets("duplicate_number.mp3", 0, 0, 1f)
                        ToastUtils.showCustomToast("号码重复")
                    }
                }

            }

        }
    }

    override fun initListener() {
        // When need_callback is set, the template button returns its intent as the result instead
        // of starting it.
        isNeedCallBack = intent.getBooleanExtra("need_callback", false)
        iBtnGoBack.setOnClickListener {
            finish()
        }

        ivOpenAlbum.setOnClickListener {
            showSelectPicPopupWindows()
        }

        // Recomputes the count from phones.size whenever the adapter fires its callback, so the
        // text follows changes made inside the adapter.
        scanPhoneAdapter?.setSingleCallback { _: Int, _: Any? ->
            tvSum.text = getString(R.string.sum_count, phones.size)
        }

        ivOpenLight.setOnClickListener {
            isOpenFlash = !isOpenFlash
            if (isOpenFlash) {
                ivOpenLight.setImageResource(R.mipmap.img_flashlight_on)
                FlashlightManager.turnLightOn(cvScanPhone.camera)
            } else {
                ivOpenLight.setImageResource(R.mipmap.img_flashlight_off)
                FlashlightManager.turnLightOff(cvScanPhone.camera)
            }
        }
        llCreateTemplate.setOnClickListener {
            // phones travels as a Serializable in a bundle under "bundle"; an empty list only
            // shows a toast.
            if (phones.isNotEmpty()) {
                val intent = Intent(this@ScanPhoneActivity, SendSMSNewActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("phones", phones)
                intent.putExtra("bundle", bundle)
                if (isNeedCallBack) {
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    startActivity(intent)
                }
                finish()
            } else {
                ToastUtils.showCustomToast("请至少添加一个手机号")
            }
        }

        // The preview callback is set here; uploads wait until requestData has a token and calls
        // readPixel.
        startCheckPic()
        if (BuildConfig.DEBUG) {
            tvText.setOnClickListener {
                // Debug only: the prefix plus three digits from 0 to 8 gives 729 values, so
                // repeated taps soon hit the duplicate path.
                setPhone("13810419" + Random.nextInt(9) + Random.nextInt(9) + Random.nextInt(9))
            }
        }
    }

    override fun getPermissions_2() {
    }

    /**
     * 展示选择图片的Popu
     */
    private fun showSelectPicPopupWindows() {
        // Created once and reused; the callback value 0 opens the album and 1 takes a photo.
        if (null == selectPicPopupWindows) {
            selectPicPopupWindows = SelectPicPopupWindows(this)
            selectPicPopupWindows?.setSingleCallback { _: Int, intent: Any? ->
                if (0 == intent) {//打开相册
                    openAlbum()
                } else if (1 == intent) {//拍照
                    takePhoto()
                }
            }
        }

        selectPicPopupWindows?.showPopupWindow(window.decorView)
    }

    override fun onStop() {
        super.onStop()
        // Turns the torch off when the screen stops and resets the icon and flag, so the next tap
        // turns it on again.
        if (isOpenFlash) {
            ivOpenLight.setImageResource(R.mipmap.img_flashlight_off)
            FlashlightManager.turnLightOff(cvScanPhone.camera)
            isOpenFlash = false
        }
    }

    override fun requestCPermissions() {
        setPermissions(arrayOf(Manifest.permission.CAMERA))
        super.requestCPermissions()
    }

    private var isHasPermission = false
    private var isNeedCallBack = false

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera opens only for request code 12 with the first result granted; a denial leaves
        // it closed.
        if (requestCode == 12 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isHasPermission = true
            cvScanPhone.openCamera()
        }
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        val intentToTakePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentToTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Every capture writes the same photo.jpg in this folder, replacing the last one.
        val fileDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "yulaba" + File.separator)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val photoFile = File(fileDir, "photo.jpg")
        val file: File = photoFile
        //保存图片的地址
        mTempPhotoPath = file.absolutePath
        //创建uri对象
        imageUri = FileProvider.getUriForFile(this, "cn.pelvira.app.fileProvider", photoFile)
        /**
         * 会至系统拍照
         */
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // The camera app writes to imageUri; the result is then read from mTempPhotoPath, not from
        // the returned intent.
        startActivityForResult(intentToTakePhoto, TAKE_PHOTO)
    }

    /**
     * 打开相册
     */
    private fun openAlbum() {
        // Picks from external images of any image type; the chosen Uri is turned into a file path
        // in onActivityResult.
        val intentToPickPic = Intent(Intent.ACTION_PICK, null)
        intentToPickPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intentToPickPic, CHOOSE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; an album Uri that gives no file path is
        // dropped.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == CHOOSE_PHOTO) {
                val selectedImage = data?.data
                if (selectedImage != null) {
                    val filePath = FileUtils.getFilePathByUri(this, selectedImage)
                    if (!TextUtils.isEmpty(filePath)) {
                        setImage(filePath)
                    }
                }
            } else if (requestCode == TAKE_PHOTO) {
                setImage(mTempPhotoPath)
            }
        }
    }

    /**
     * 设置选中的图片
     */
    private fun setImage(filePath: String?) {
        // Asks ImageCompressUtil for a display path and falls back to the original file when that
        // path is empty or the file is at most 150,000 bytes.
        if (filePath == null) {
            return
        }
        var path = ImageCompressUtil.displayPath(this, filePath)
        val file = File(filePath)
        // small files are uploaded as they are
        if (TextUtils.isEmpty(path) || file.length() <= 150 * 1000) {
            path = filePath
        }
        uploadToBaidu(path)
    }
}

/*
 * Reads phone numbers with OCR, from a live camera preview or from a picture chosen in the album
 * or taken with the camera app, and collects the valid ones. Both sources end in setPhone, which
 * checks the number. In "only_one" mode it returns the first valid number to the caller and
 * finishes. Otherwise it appends the number to the phones list, which this activity shares with
 * ScanPhoneAdapter, and refreshes the count label. The adapter's callback is registered only if
 * initView has already created the adapter.
 */
package cn.dallator.app.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.ScanPhoneAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.common.GlobalConstants
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.AssetsUtils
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

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_scan_phone_old.*

/**
 * @description: 扫描手机号码界面
 */
class ScanPhoneOldActivity : BaseActivity() {

    // Passed to ScanPhoneAdapter as this same instance, so appending here and then calling
    // notifyDataSetChanged is what updates the list; it is also sent on as the "phones"
    // serializable extra.
    private var phones: ArrayList<String> = ArrayList()

    private var scanPhoneAdapter: ScanPhoneAdapter? = null

    // Read from the "only_one" extra; when true, the switch, tips, list and template controls are
    // hidden and the first valid number becomes the activity result.
    private var isOnlyOne: Boolean = false

    // Holds the FileProvider URI from the last takePhoto call; the result handler reads
    // mTempPhotoPath rather than this.
    private var imageUri: Uri? = null

    private var assetsUtils: AssetsUtils? = null

    private val CHOOSE_PHOTO = 100   //打开相册

    private val TAKE_PHOTO = 101    //拍照后获取图片

    // Absolute path of the fixed photo.jpg file, set before the camera app starts, so each capture
    // overwrites the same file.
    private var mTempPhotoPath: String? = null

    // Read from "need_callback"; it decides whether the template button returns the list as this
    // activity's result or starts SendSMSNewActivity.
    private var isNeedCallBack: Boolean = false

    // Created on the first album-button tap and reused after that.
    private var selectPicPopupWindows: SelectPicPopupWindows? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_phone_old
    }

    override fun initView() {
        requestCPermissions()
        // The reverse layout puts position 0 at the bottom, so the most recently appended number
        // is drawn at the top.
        rvPhoneList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        scanPhoneAdapter = ScanPhoneAdapter(phones)
        rvPhoneList.adapter = scanPhoneAdapter
        copyTrainedData()
        isOnlyOne = intent.getBooleanExtra("only_one", false)
        if (isOnlyOne) {
            llSwitch.visibility = View.GONE
            tips.visibility = View.GONE
            llList.visibility = View.GONE
            llCreateTemplate.visibility = View.GONE
        }
    }

    // Copies the "traineddata" assets only when the listing of SAVE_TRAINED_DATA_PATH is null or
    // empty, so existing files are not copied again on every launch; both callbacks are empty, so
    // the outcome of the copy is not reported.
    private fun copyTrainedData() {
        val dirFiles = FileUtils.getInstance().getDirFiles(GlobalConstants.SAVE_TRAINED_DATA_PATH)
        if (dirFiles == null || dirFiles.isEmpty()) {
            assetsUtils = AssetsUtils(this).apply {
                copyAssetsToSD("traineddata", GlobalConstants.SAVE_TRAINED_DATA)
                setFileOperateCallback(object : AssetsUtils.FileOperateCallback {
                    override fun onSuccess() {}
                    override fun onFailed(error: String) {}
                })
            }
        }
    }

    // Linear scan with string equality, so the cost grows with the list, and a number differing
    // only by formatting counts as new.
    fun hasRepeat(phone: String): Boolean {
        phones.forEach { if (it == phone) return true }
        return false
    }

    // Invalid numbers are dropped without feedback.
    private fun setPhone(phone: String) {
        if (StringUtils.isPhoneNumberValid(phone)) {
            if (isOnlyOne) {
                val intent = Intent()
                intent.putExtra("phone", phone)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // View.post runs the block on the main thread, so the sound, list change and label
                // update happen there whichever thread called setPhone.
                cvScanPhone.post {
                    SoundPoolHelper.getInstance().playAssets(
                        "sound.wav",
                        0,
                        0,
                        1.0f
                    )
                    // The duplicate check runs after the sound plays, so a repeated number still
                    // plays the sound and then shows the toast.
                    if (!hasRepeat(phone)) {
                        phones.add(phone)
                        scanPhoneAdapter?.notifyDataSetChanged()
                        tvSum.text = getString(R.string.sum_count, phones.size)
                    } else {
                        ToastUtils.showCustomToast("手机号重复")
                    }
                }
            }
        }
    }

    override fun initListener() {

        isNeedCallBack = intent.getBooleanExtra("need_callback", false)

        // Only type 1 is treated as a recognized number; phone is force-unwrapped, so a type 1
        // call with a null phone throws.
        cvScanPhone.singleCallback = object : SingleCallback<Int, String> {
            override fun onSingleCallback(type: Int?, phone: String?) {
                if (type == 1) {
                    setPhone(phone!!)
                }
            }
        }

        iBtnGoBack.setOnClickListener {
            finish()
        }

        ivOpenAlbum.setOnClickListener {
            showSelectPicPopupWindows()
        }

        // On any adapter event the count is recomputed from phones.size, which keeps the label
        // matched to changes made through the adapter.
        scanPhoneAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(first: Int?, second: Any?) {
                tvSum.text = getString(R.string.sum_count, phones.size)
            }
        })

        ivOpenLight.setOnClickListener {
            // The flag is flipped first, and the icon and torch then follow its new value, so each
            // tap alternates on and off.
            isOpenFlash = !isOpenFlash
            if (isOpenFlash) {
                ivOpenLight.setImageResource(R.mipmap.img_flashlight_on)
                FlashlightManager.turnLightOn(cvScanPhone.getCamera())
            } else {
                ivOpenLight.setImageResource(R.mipmap.img_flashlight_off)
                FlashlightManager.turnLightOff(cvScanPhone.getCamera())
            }
        }
        llCreateTemplate.setOnClickListener {
            // Does nothing while the list is empty; with need_callback the intent only serves as
            // result data and is not started.
            if (phones.isNotEmpty()) {
                val intent = Intent(this, SendSMSNewActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("phones", phones)
                intent.putExtra("bundle", bundle)
                if (isNeedCallBack) {
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    startActivity(intent)
                }
            }
        }
    }

    private fun showSelectPicPopupWindows() {
        if (selectPicPopupWindows == null) {
            selectPicPopupWindows = SelectPicPopupWindows(this).apply {
                setSingleCallback(object : SingleCallback<Int, Any> {
                    override fun onSingleCallback(first: Int?, type: Any?) {
                        // In the popup callback, 0 opens the album, 1 takes a photo, and any other
                        // value is ignored.
                        if (type == 0) {
                            openAlbum()
                        } else if (type == 1) {
                            takePhoto()
                        }
                    }
                })
            }
        }
        val view = window.decorView
        selectPicPopupWindows?.showPopupWindow(view)
    }

    private var isOpenFlash: Boolean = false

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only request code 12 is handled, and the camera opens only when the first result is
            // granted.
            12 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cvScanPhone.openCamera()
            }
        }
    }

    private fun takePhoto() {
        val intentToTakePhoto = Intent("android.media.action.IMAGE_CAPTURE")
        intentToTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //创建目录
        val mTempDir =
            File(Environment.getExternalStorageDirectory().toString() + File.separator + "yulaba" + File.separator)
        if (!mTempDir.exists()) {
            //目录不存在时创建
            mTempDir.mkdirs()
        }
        //创建临时文件
        val mTempFile = File(mTempDir, "photo.jpg")
        //记录临时文件路径
        mTempPhotoPath = mTempFile.getAbsolutePath()
        // The camera app writes into mTempFile through this URI, so on return the image is read
        // from the stored path, not from the result intent.
        val contentUri = FileProvider.getUriForFile(
            this@ScanPhoneOldActivity,
            "cn.pelvira.app.fileProvider",
            mTempFile
        )
        //记录图片路径
        imageUri = contentUri
        //指定输出路径
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        //开启拍照界面
        startActivityForResult(intentToTakePhoto, TAKE_PHOTO)

    }

    private fun openAlbum() {
        val intentToPickPic = Intent(Intent.ACTION_PICK, null)
        intentToPickPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intentToPickPic, CHOOSE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; an album URI that resolves to an empty path is
        // also skipped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_PHOTO) {
                val handledUri: Uri? = data?.data
                handledUri?.apply {
                    var imageUrl: String? = FileUtils.getFilePathByUri(this@ScanPhoneOldActivity, handledUri)
                    if (!TextUtils.isEmpty(imageUrl)) setImage(imageUrl)
                }
            } else if (requestCode == TAKE_PHOTO) {
                setImage(mTempPhotoPath)
            }
        }

    }


    // A null path returns early. The helper's display path replaces an empty result with the
    // original, and files of 150,000 bytes or less always use the original path.
    private fun setImage(filePath: String?) {
        filePath ?: return
        var displayPath = ImageCompressUtil.displayPath(this, filePath)
        if (TextUtils.isEmpty(displayPath)) displayPath = filePath
        if (File(filePath).length() > (150 * 1000)) {
            //超过150k压缩
        } else displayPath = filePath

        val bmTest = BitmapFactory.decodeFile(displayPath)

        TesseractUtil.getInstance().scanNumber(bmTest, object : SimpleCallback {
            override fun response(result: String) {
                // Spaces are stripped before extraction, so a number split by OCR spacing is
                // joined again; the extracted number still has to pass setPhone's validity check.
                if (!TextUtils.isEmpty(StringUtils.getTelnum(result.replace(" ", "")))) {
                    val telnum = StringUtils.getTelnum(result.replace(" ", ""))
                    telnum ?: return
                    setPhone(telnum)
                }
            }
        })
    }

    override fun requestCPermissions() {
        // Sets CAMERA as the only permission before the base class makes the request.
        setPermissions(arrayOf(Manifest.permission.CAMERA))
        super.requestCPermissions()
    }

    override fun getPermissions_2() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the camera view after the base teardown.
        cvScanPhone.release()

    }
}

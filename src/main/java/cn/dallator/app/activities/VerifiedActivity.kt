/*
 * Runs an ID-card verification screen. It loads the current audit status from the server and
 * either unlocks the two card slots or shows the stored images read-only. Tapping a slot records
 * the side in type, asks for permissions and starts IdCardOcrActivity for request 2001.
 * onActivityResult copies the OCR JSON fields into authIdCardInfoModel and passes the image path
 * to setImage, which previews and uploads it, and onBackUrl stores the returned URL for that side.
 * Submitting sends the model only once both URLs are present, and leaving with any URL set first
 * asks for confirmation.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.common.GlideApp
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.ShowUserSureDialog

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AuthIdCardInfoModel
import com.dalvovex.networkapi.api.model.AuthenticationInfoModel

import io.reactivex.disposables.Disposable

import org.json.JSONObject

class VerifiedActivity : BaseCameraActivity() {
    private var mShowUserSureDialog: ShowUserSureDialog? = null
    /**
     * 0 means the front (portrait) side and 1 the back. It is set on a slot tap and read later by
     * onActivityResult, setImage and onBackUrl, so the side chosen by the last tap decides where
     * each later scan result and URL is filed.
     */
    private var type: Int = 0
    /**
     * Collects OCR text and both image URLs across the two scans. subMitIdCardAuth sends it whole,
     * and its two image fields also decide whether back navigation needs confirmation.
     */
    private var authIdCardInfoModel: AuthIdCardInfoModel = AuthIdCardInfoModel()
    override fun getLayoutId(): Int {
        return R.layout.activity_verified_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("inff", "onCreate: ")
        // Runs before super.onCreate so the adjusted density is already in place when the base
        // class's onCreate work runs.
        DensityUtils.setDensity(YLBApplication.getInstance(), this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        Log.i("inff", "onDestroy: ")
        super.onDestroy()
    }

    override fun initView() {
        // Confirmation dialog opened by onBackPressed. A toStep value of 1 runs the image check
        // and submit; any other value closes the screen without submitting.
        mShowUserSureDialog = ShowUserSureDialog(this, "是否提交实名认证信息？")
        mShowUserSureDialog?.setCall(object : ShowUserSureDialog.DDialogBtnCallBack {
            override fun toStep(type: Int) {
                if (type == 1) {
                    subMitIfBothImages()
                } else {
                    finish()
                }
            }
        })
    }

    // Both submits need both image URLs; OCR text fields are not checked here.
    private fun subMitIfBothImages() {
        if (TextUtils.isEmpty(authIdCardInfoModel.idcardFrontImg)) {
            ToastUtils.showCustomToast("请上传身份证带头像一面")
        } else if (TextUtils.isEmpty(authIdCardInfoModel.idcardBackImg)) {
            ToastUtils.showCustomToast("请上传身份证带国徽的一面")
        } else {
            subMitIdCardAuth()
        }
    }

    override fun initListener() {
        findViewById<CommonTitleView>(R.id.commonTitleView).setBackIconClick {
            onBackPressed()
        }
        // The title's second right action submits through the same image check. requestData
        // disables it whenever the audit status is non-zero.
        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click {
            subMitIfBothImages()
        }
        // This button is visible only for status 1 or 2. It asks the server to revoke the current
        // verification, and on success calls requestData so the screen redraws from whatever
        // status the server now reports.
        findViewById<AppCompatButton>(R.id.acbSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ApiManager.getInstance().requestLogoutIdCardAuth()
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String?>>() {
                        override fun onFailure(t: ApiException) {
                            dismissLoadingView()
                        }

                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)

                        }

                        override fun onSuccess(t: BaseResponse<String?>) {
                            dismissLoadingView()
                            requestData()
                        }

                        override fun onNetWorkError() {
                            dismissLoadingView()
                            ToastUtils.showToastShot("请检查网络")
                        }
                    })
            }
        })
        findViewById<LinearLayout>(R.id.lineIdCardFront).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set before toScanIdCard so this scan's result, preview and uploaded URL are all
                // filed as the front side.
                type = 0
                toScanIdCard()
            }
        })
        findViewById<LinearLayout>(R.id.lineIdCardBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Marks the scan as the back side, which routes OCR to the organization and
                // validity fields.
                type = 1
                toScanIdCard()
            }
        })
    }

    /**
     * The ocrType extra carries the current type, and request code 2001 is the value
     * onActivityResult checks for.
     */
    private fun toScanIdCard() {
        XXPermissions.with(this)
            .permission(Permission.CAMERA)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // OCR starts only when every requested permission is granted. A partial grant
                    // shows the same toast as a denial and starts nothing.
                    if (all) {
                        var intent = Intent(this@VerifiedActivity, IdCardOcrActivity::class.java)
                        intent.putExtra("ocrType", type)
                        startActivityForResult(intent, 2001)
                    } else {
                        ToastUtils.showCustomToast("身份认证需要相机权限，请手动开启后重试！")
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtils.showCustomToast("身份认证需要相机权限，请手动开启后重试！")
                }
            })
    }

    override fun onBackPressed() {
        // Leaves at once when neither image URL is set. If at least one is set, for example only
        // the front, the dialog opens instead, and choosing 1 there still refuses to submit until
        // the back is present too.
        if (authIdCardInfoModel.idcardFrontImg.isNullOrEmpty() && authIdCardInfoModel.idcardBackImg.isNullOrEmpty()) {
            super.onBackPressed()
            return
        }
        mShowUserSureDialog?.show()
    }

    /**
     * Failures only dismiss loading, and network errors also show a toast; in both cases the user
     * stays on the screen to retry.
     */
    private fun subMitIdCardAuth() {
        ApiManager.getInstance().requestSubmitAuthenticationInfoModel(authIdCardInfoModel)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String?>>() {
                override fun onFailure(t: ApiException) {
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)

                }

                override fun onSuccess(t: BaseResponse<String?>) {
                    dismissLoadingView()
                    // The screen closes with RESULT_OK only when the response carries non-null
                    // data, which is also shown as a toast. With null data the screen stays open.
                    t.data?.let {
                        ToastUtils.showCustomToast(it)
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     * Files the uploaded URL under the side held in type, and any type other than 0 or 1 drops it.
     * A null URL empties that side, so subMitIfBothImages rejects the submit again.
     */
    override fun onBackUrl(url: String?) {
        when (type) {
            0 -> {
                authIdCardInfoModel?.idcardFrontImg = url
            }
            1 -> {
                authIdCardInfoModel?.idcardBackImg = url
            }
            else -> {
            }
        }
    }

    /**
     * super.setImage always runs first. A null path then skips the preview and upload.
     */
    override fun setImage(filePath: String?) {
        super.setImage(filePath)
        filePath?.let {
            when (type) {
                0 -> {
                    var viewById = findViewById<ImageView>(R.id.ivIdCardFront)
                    setCartImage(it, viewById)
                    // The front side uploads with uploadPic(4) and the back side with
                    // uploadPic(3).
                    uploadPic(4)
                }
                1 -> {
                    var viewById = findViewById<ImageView>(R.id.ivIdCardBack)
                    setCartImage(it, viewById)
                    uploadPic(3)
                }
                else -> {
                }
            }
        }
    }

    override fun requestData() {
        showLoading()
        ApiManager.getInstance().requestAuthentication()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<AuthenticationInfoModel?>>() {
                override fun onFailure(t: ApiException) {
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<AuthenticationInfoModel?>) {
                    dismissLoadingView()
                    var authInfo = t.data
                    authInfo?.let {
                        // A null or 0 status counts as unverified. The slots and title action are
                        // enabled, placeholder images are restored, the revoke button is hidden,
                        // and the return skips the read-only setup below.
                        if (it.idcardAuditStatus == null || it.idcardAuditStatus == 0) {
                            //没有认证
                            findViewById<CommonTitleView>(R.id.commonTitleView).setRight2TextEnable(true)
                            findViewById<LinearLayout>(R.id.lineIdCardFront).isEnabled = true
                            findViewById<LinearLayout>(R.id.lineIdCardBack).isEnabled = true
                            setAuthStatus(0)
                            findViewById<ImageView>(R.id.ivIdCardFront).setImageResource(R.mipmap.bg_auth_up)
                            findViewById<ImageView>(R.id.ivIdCardBack).setImageResource(R.mipmap.bg_auth_down)
                            findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.GONE
                            return
                        }
                        // Status 3 puts the server's rejection reason in titleTips. Any other
                        // non-zero status shows the upload heading.
                        if (it.idcardAuditStatus == 3) {
                            //认证驳回，显示驳回原因
                            findViewById<TextView>(R.id.titleTips).setText(it.idcardAuditReason)
                            findViewById<TextView>(R.id.tvStatus).setTextColor(resources.getColor(R.color.FE7E22))
                        } else {
                            //认证资料上传
                            findViewById<TextView>(R.id.titleTips).setText("上传身份证")
                            findViewById<TextView>(R.id.tvStatus).setTextColor(resources.getColor(R.color.color_grey_text))
                        }
                        // For statuses 1 to 3, setAuthStatus replaces the colour just set above.
                        // For a status outside 0 to 3, such as 4, the label keeps its previous
                        // text and the colour from the line above stays.
                        setAuthStatus(it.idcardAuditStatus ?: 0)
                        // Server images replace the slot contents. Each slot falls back to its
                        // placeholder when its URL is empty.
                        if (!TextUtils.isEmpty(it.idcardFrontImg)) {
                            var viewById = findViewById<ImageView>(R.id.ivIdCardFront)
                            setCartImage(it.idcardFrontImg, viewById)
                        } else {
                            findViewById<ImageView>(R.id.ivIdCardFront).setImageResource(R.mipmap.bg_auth_up)
                        }
                        if (!TextUtils.isEmpty(it.idcardBackImg)) {
                            var viewById = findViewById<ImageView>(R.id.ivIdCardBack)
                            setCartImage(it.idcardBackImg, viewById)
                        } else {
                            findViewById<ImageView>(R.id.ivIdCardBack).setImageResource(R.mipmap.bg_auth_down)
                        }
                        // Any non-zero status locks both slots and the title submit, so no rescan
                        // is possible until the server reports 0 again.
                        findViewById<LinearLayout>(R.id.lineIdCardFront).isEnabled = false
                        findViewById<LinearLayout>(R.id.lineIdCardBack).isEnabled = false
                        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2TextEnable(false)
                        if (it.idcardAuditStatus == 1 || it.idcardAuditStatus == 2) {
                            findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.VISIBLE
                        } else {
                            findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.GONE
                        }
                    }
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })

    }

    /**
     * Maps 0 to unverified, 1 to pending review, 2 to verified and 3 to rejected, each with its
     * own colour. Any other value leaves tvStatus unchanged.
     */
    fun setAuthStatus(status: Int) {
        when (status) {
            0 -> {
                findViewById<TextView>(R.id.tvStatus).setText("未认证")
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.color_orange2))
            }
            1 -> {
                findViewById<TextView>(R.id.tvStatus).setText("待审核")
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.color_blue_2D))
            }
            2 -> {
                findViewById<TextView>(R.id.tvStatus).setText("认证成功")
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.FF00C496))
            }
            3 -> {
                findViewById<TextView>(R.id.tvStatus).setText("认证驳回")
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.FF4848))
            }
            else -> {
            }
        }
    }

    /**
     * A null or empty URL does nothing, so the ImageView keeps whatever it showed before.
     */
    fun setCartImage(url: String?, img: ImageView) {
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(this)
                .load(url)
                .into(img)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only request 2001 with RESULT_OK and data is handled here. super.onActivityResult runs
        // afterwards in every case.
        if (resultCode == RESULT_OK && data != null && requestCode == 2001) {
            var resultString = data.getStringExtra("result")
            val cardFront = data.getStringExtra("imgPath")
            val json = JSONObject(resultString)
            // type still holds the side chosen before launching: 0 reads the front fields, and any
            // other value reads the issuing organization and validity period. Each key is copied
            // only when present, so a scan that lacks a key keeps the earlier value.
            if (type == 0) {
                if (json.has("cardNumber")) {
                    authIdCardInfoModel.idCard = json.getString("cardNumber")
                }
                if (json.has("name")) {
                    authIdCardInfoModel.trueName = json.getString("name")
                }
                if (json.has("birth")) {
                    authIdCardInfoModel.idBirthday = json.getString("birth")
                }
                if (json.has("address")) {
                    authIdCardInfoModel.idAddress = json.getString("address")
                }
                if (json.has("nation")) {
                    authIdCardInfoModel.nation = json.getString("nation")
                }
                if (json.has("sex")) {
                    // A sex value of "女" is stored as "0", and any other value, for example "男",
                    // is stored as "1".
                    if (json.getString("sex") == "女") {
                        authIdCardInfoModel.sex = "0"
                    } else {
                        authIdCardInfoModel.sex = "1"
                    }
                }
            } else {
                if (json.has("organization")) {
                    authIdCardInfoModel.idSignOrg = json.getString("organization")
                }
                if (json.has("validPeriod")) {
                    authIdCardInfoModel.idValidity = json.getString("validPeriod")
                }
            }
            // Runs after the fields are copied and starts the preview and upload for the same side
            // that type selected.
            setImage(cardFront)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

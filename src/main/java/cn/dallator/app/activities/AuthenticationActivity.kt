package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.common.GlideApp
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.ShowUserSureDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.IdentityModel

import io.reactivex.disposables.Disposable

/**
 * 身份认证
 */
class AuthenticationActivity : BaseCameraActivity() {
    /**
     * Collects the four image URLs as onBackUrl writes them, and the two text fields just before
     * sending; onBackPressed, the submit validation and submit all read this same instance, and
     * requestData never writes into it.
     */
    private val identityModel: IdentityModel = IdentityModel()
    /**
     * Built once in initView; onBackPressed only shows it when at least one image URL is stored,
     * and its callback either submits or closes the screen.
     */
    private var mShowUserSureDialog: ShowUserSureDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_authentication
    }

    /**
     *  名片 0
     *  职工卡 1
     *  单位证明 2
     *  就业证明 3
     */
    private var type = -1
    /**
     * The density is set before super.onCreate so it is already in place when the base class
     * starts its own creation work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        DensityUtils.setDensity(YLBApplication.instance, this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Stores the URL in the field chosen by the current type, e.g. after tapping relaAuthBadge
     * (type 1) the URL goes to workCardImg; while type is still -1 no branch matches and the URL
     * is dropped.
     */
    override fun onBackUrl(url: String?) {
        when (type) {
            0 -> identityModel.visitingCardImg = url
            1 -> identityModel.workCardImg = url
            2 -> identityModel.companyImg = url
            3 -> identityModel.proofMaterialImg = url
        }
    }

    /**
     * Shows the picked file in the ImageView that matches type and passes uploadPic a number tied
     * to that type: 3 gives 5, 0 gives 6, 1 gives 7 and 2 gives 0. A null file, or type -1,
     * changes nothing beyond the base call.
     */
    override fun setImage(file: String?) {
        super.setImage(file)
        if (file != null) {
            val localPath = file
            when (type) {
                3 -> {
                    val ivImg = findViewById<ImageView>(R.id.ivAuthPOE)
                    setCartImage((localPath), ivImg)
                    uploadPic(5)
                }
                0 -> {
                    val ivImg = findViewById<ImageView>(R.id.ivAuthBCard)
                    setCartImage((localPath), ivImg)
                    uploadPic(6)
                }
                1 -> {
                    val ivImg = findViewById<ImageView>(R.id.ivAuthBadge)
                    setCartImage((localPath), ivImg)
                    uploadPic(7)
                }
                2 -> {
                    val ivImg = findViewById<ImageView>(R.id.ivAuthBL)
                    setCartImage((localPath), ivImg)
                    uploadPic(0)
                }
            }
        }
    }

    /**
     * An empty or null path leaves the view showing whatever it had, so placeholders set elsewhere
     * stay visible.
     */
    private fun setCartImage(imgPath: String?, img: ImageView) {
        if (!TextUtils.isEmpty(imgPath)) {
            GlideApp.with(this).load(imgPath).into(img)
        }
    }

    override fun initView() {
        // The dialog is created here rather than in a field initialiser because it needs the
        // Activity as its context.
        mShowUserSureDialog = ShowUserSureDialog(this, "\u662f\u5426\u63d0\u4ea4\u8eab\u4efd\u8ba4\u8bc1\u4fe1\u606f\uff1f")
        mShowUserSureDialog?.setCall(object : ShowUserSureDialog.DDialogBtnCallBack {
            // This type is the dialog's button code and shadows the Activity's type field; 1 sends
            // the form without the checks run by the title-bar action, and anything else closes
            // the screen.
            override fun toStep(type: Int) {
                if (type == 1) {
                    submit()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Leaves at once when both text fields are empty, even if images are stored; otherwise the
     * confirmation dialog appears only when at least one image URL is set, so text with no images
     * is discarded without asking.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etAuthRealName).text.toString()) && TextUtils.isEmpty(findViewById<EditText>(R.id.etIDNum).text.toString())) {
            super.onBackPressed()
            return
        }
        if (!TextUtils.isEmpty(identityModel.visitingCardImg) || !TextUtils.isEmpty(identityModel.workCardImg) || !TextUtils.isEmpty(identityModel.companyImg) || !TextUtils.isEmpty(identityModel.proofMaterialImg)) {
            mShowUserSureDialog?.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun initListener() {
        findViewById<CommonTitleView>(R.id.commonTitleView).setBackIconClick(View.OnClickListener { onBackPressed() })
        // Checks run in order and stop at the first failure: company name, then brand name, then
        // at least one of the four image URLs. Only when all pass is submit called.
        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click(View.OnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etAuthRealName).text.toString())) {
                ToastUtils.showCustomToast("请输入公司名或个体经营执照全称")
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.etIDNum).text.toString())) {
                ToastUtils.showCustomToast("请输入品牌名称")
            } else if (TextUtils.isEmpty(identityModel.visitingCardImg) && TextUtils.isEmpty(identityModel.workCardImg) && TextUtils.isEmpty(identityModel.companyImg) && TextUtils.isEmpty(identityModel.proofMaterialImg)) {
                ToastUtils.showCustomToast("请选择至少一种认证方式")
            } else {
                submit()
            }
        })
        // Each row sets type before opening the picker, so the result that comes back later in
        // onActivityResult is routed to the right image and field. The number given to
        // startExampleAc differs from type (row 0 sends 2, 1 sends 4, 2 sends 3, 3 sends 1) and is
        // passed on unchanged.
        findViewById<RelativeLayout>(R.id.relaAuthBCARD).setOnClickListener {
            type = 0
            startExampleAc(2)
        }
        findViewById<RelativeLayout>(R.id.relaAuthBadge).setOnClickListener {
            type = 1
            startExampleAc(4)
        }
        findViewById<RelativeLayout>(R.id.relaAuthBL).setOnClickListener {
            type = 2
            startExampleAc(3)
        }
        findViewById<RelativeLayout>(R.id.relaAuthPOE).setOnClickListener {
            type = 3
            startExampleAc(1)
        }

        // The button is only made visible by requestData for status 1 or 2; on success requestData
        // runs again, so the screen is rebuilt from whatever status the server now reports.
        findViewById<AppCompatButton>(R.id.acbSubmit).setOnClickListener {  //撤销认证后重新拉取认证信息
            ApiManager.getInstance().requestLogoutAuthentication().compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                        override fun onSuccess(response: BaseResponse<String>) {
                            dismissLoadingView()
                            requestData()
                        }

                        override fun onFailure(apiException: ApiException) {
                            dismissLoadingView()
                        }

                        override fun onSubscribe(disposable: Disposable) {
                            // Registering the disposable with the base class lets the request be
                            // tied to the Activity's lifetime instead of being left running.
                            addDisposable(disposable)
                        }

                        override fun onNetWorkError() {
                            dismissLoadingView()
                            ToastUtils.showToastShot("请检查网络")
                        }
                    })

        }
    }

    /**
     * Copies both text fields into identityModel right before sending, so text typed after the
     * last image pick is included.
     */
    private fun submit() {
        identityModel.company = findViewById<EditText>(R.id.etAuthRealName).text.toString()
        identityModel.brandName = findViewById<EditText>(R.id.etIDNum).text.toString()
        // The status is cleared so a value from an earlier load is not sent back with the new
        // submission.
        identityModel.identityAuthStatus = null
        showLoading()
        ApiManager.getInstance().requestSubmitIdentityAuth(identityModel).compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onSuccess(response: BaseResponse<String>) {
                        dismissLoadingView()
                        // Success with a null data body dismisses the loading view but keeps the
                        // screen open and sets no result; only a non-null body shows its text,
                        // returns RESULT_OK to the caller and closes.
                        if (response.data != null) {
                            ToastUtils.showCustomToast(response.data)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    // Failures only hide the loading view; nothing is shown to the user, and the
                    // form keeps its contents for a retry.
                    override fun onFailure(apiException: ApiException) {
                        dismissLoadingView()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        addDisposable(disposable)
                    }


                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")

                    }
                })

    }

    /**
     * Request code 109 is the only one onActivityResult handles, so the two must stay in step.
     */
    private fun startExampleAc(upType: Int) {
        val intent = Intent(this, AuthenticationDialogActivity::class.java)
        intent.putExtra("upType", upType)
        startActivityForResult(intent, 109)
    }

    /**
     * Any status other than 0 makes the form read-only and shows the saved images and text. A null
     * status counts as 0, as it does for setAuthStatus. Status 0 resets
     * every field and image to its blank state.
     */
    override fun requestData() {
        // Views are filled from the response object only; identityModel is not touched, so URLs
        // stored before a reload stay in it.
        showLoading()
        ApiManager.getInstance().requestIdentityAuth().compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<IdentityModel>>() {
                    override fun onSuccess(response: BaseResponse<IdentityModel>) {
                        dismissLoadingView()
                        val resultEntity = response.data
                        if (resultEntity != null) {
                            // Status 3 and all other non-zero values reach this branch; 3 gets its
                            // own colour here, but setAuthStatus at the end colours tvStatus again
                            // for 1, 2 and 3, so these colours only remain for values it does not
                            // handle.
                            if ((resultEntity.identityAuthStatus ?: 0) != 0) {   //已提交过认证，只作显示
                                if (resultEntity.identityAuthStatus == 3) { //未通过
                                    findViewById<TextView>(R.id.titleTips).text = "上传身份证"
                                    findViewById<TextView>(R.id.tvStatus).setTextColor(resources.getColor(R.color.FE7E22))
                                } else {
                                    findViewById<TextView>(R.id.titleTips).text = "上传身份证"
                                    findViewById<TextView>(R.id.tvStatus).setTextColor(resources.getColor(R.color.color_grey_text))
                                }
                                // The withdraw button is shown only for 1 and 2; 3 and any other
                                // non-zero value hide it.
                                if (resultEntity.identityAuthStatus == 1) {                                //审核中
                                    findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.VISIBLE
                                } else if (resultEntity.identityAuthStatus == 2) {    //已通过
                                    findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.VISIBLE
                                } else {
                                    findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.GONE
                                }

                                // Each image falls back to its placeholder when the server has no
                                // URL, so a view never keeps a picture from an earlier load.
                                if (TextUtils.isEmpty(resultEntity.visitingCardImg)) {
                                    findViewById<ImageView>(R.id.ivAuthBCard).setImageResource(R.mipmap.bg_auth_business_card)
                                } else {
                                    setCartImage(resultEntity.visitingCardImg, findViewById(R.id.ivAuthBCard))
                                }
                                if (TextUtils.isEmpty(resultEntity.workCardImg)) {
                                    findViewById<ImageView>(R.id.ivAuthBadge).setImageResource(R.mipmap.bg_auth_badge)
                                } else {
                                    setCartImage(resultEntity.workCardImg, findViewById(R.id.ivAuthBadge))
                                }
                                if (TextUtils.isEmpty(resultEntity.companyImg)) {
                                    findViewById<ImageView>(R.id.ivAuthBL).setImageResource(R.mipmap.bg_auth_business_license)
                                } else {
                                    setCartImage(resultEntity.companyImg, findViewById(R.id.ivAuthBL))
                                }
                                if (TextUtils.isEmpty(resultEntity.proofMaterialImg)) {
                                    findViewById<ImageView>(R.id.ivAuthPOE).setImageResource(R.mipmap.bg_auth_proof_of_employment)
                                } else {
                                    setCartImage(resultEntity.proofMaterialImg, findViewById(R.id.ivAuthPOE))
                                }

                                findViewById<EditText>(R.id.etAuthRealName).setText(resultEntity.company)
                                findViewById<EditText>(R.id.etIDNum).setText(resultEntity.brandName)

                                // Disabling the rows and text fields and the title-bar action is
                                // what makes the saved form read-only; the else branch reverses
                                // every one of these.
                                findViewById<RelativeLayout>(R.id.relaAuthBCARD).isEnabled = false
                                findViewById<RelativeLayout>(R.id.relaAuthBL).isEnabled = false
                                findViewById<RelativeLayout>(R.id.relaAuthBadge).isEnabled = false
                                findViewById<RelativeLayout>(R.id.relaAuthPOE).isEnabled = false
                                findViewById<EditText>(R.id.etAuthRealName).isEnabled = false
                                findViewById<EditText>(R.id.etIDNum).isEnabled = false
                                findViewById<CommonTitleView>(R.id.commonTitleView).setRight2TextEnable(false)
                            } else {
                                // Enables everything again and blanks both text fields and all
                                // four images, e.g. after a withdrawal that brings the status back
                                // to 0.
                                findViewById<CommonTitleView>(R.id.commonTitleView).setRight2TextEnable(true)
                                findViewById<RelativeLayout>(R.id.relaAuthBCARD).isEnabled = true
                                findViewById<RelativeLayout>(R.id.relaAuthBL).isEnabled = true
                                findViewById<RelativeLayout>(R.id.relaAuthBadge).isEnabled = true
                                findViewById<RelativeLayout>(R.id.relaAuthPOE).isEnabled = true
                                findViewById<AppCompatButton>(R.id.acbSubmit).visibility = View.GONE
                                findViewById<EditText>(R.id.etAuthRealName).isEnabled = true
                                findViewById<EditText>(R.id.etIDNum).isEnabled = true
                                findViewById<ImageView>(R.id.ivAuthPOE).setImageResource(R.mipmap.bg_auth_proof_of_employment)
                                findViewById<ImageView>(R.id.ivAuthBL).setImageResource(R.mipmap.bg_auth_business_license)
                                findViewById<ImageView>(R.id.ivAuthBCard).setImageResource(R.mipmap.bg_auth_business_card)
                                findViewById<ImageView>(R.id.ivAuthBadge).setImageResource(R.mipmap.bg_auth_badge)
                                findViewById<EditText>(R.id.etAuthRealName).setText("")
                                findViewById<EditText>(R.id.etIDNum).setText("")
                            }
                            // A null status is passed as 0, so tvStatus then reads as not yet
                            // verified.
                            setAuthStatus(resultEntity.identityAuthStatus ?: 0)
                        }

                    }

                    override fun onFailure(apiException: ApiException) {
                        dismissLoadingView()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        addDisposable(disposable)
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")

                    }
                })
    }

    /**
     * Sets both text and colour of tvStatus for 0 to 3; any other value leaves the label exactly
     * as it was.
     */
    fun setAuthStatus(status: Int) {
        //  1待审核  2通过  3拒绝
        when (status) {
            0 -> {
                findViewById<TextView>(R.id.tvStatus).text = "未认证"
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.color_orange2))
            }
            1 -> {
                findViewById<TextView>(R.id.tvStatus).text = "待审核"
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.color_blue_2D))
            }
            2 -> {
                findViewById<TextView>(R.id.tvStatus).text = "认证成功"
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.FF00C496))
            }
            3 -> {
                findViewById<TextView>(R.id.tvStatus).text = "认证驳回"
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this, R.color.FF4848))
            }
        }
    }

    /**
     * Acts only on RESULT_OK for request 109 with a non-null Intent; the extra may still be null,
     * which setImage ignores.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                109 -> {
                    if (data != null) {
                        val file = data.getStringExtra("file")
                        setImage(file)
                    }
                }
            }
        }
        // The base class is always called, whatever the code, so its own results still reach it.
        super.onActivityResult(requestCode, resultCode, data)
    }
}

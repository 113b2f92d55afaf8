/*
 * Lets a user submit a courier certification made of a tracking number and an express company. The
 * company comes either from a picker screen or from a server lookup of a scanned barcode. Both
 * routes write the same six company fields and submit reads them, so whichever route finished last
 * wins. requestData fetches the current certification status, relabels and recolors the status and
 * tips texts, and locks the inputs while status is 1. Every request shows the loading view, hides
 * it on success, failure and network error, and passes its Disposable to addDisposable.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ComnNuModel
import com.dalvovex.networkapi.api.model.ResonModel

import io.reactivex.disposables.Disposable

/**
 * 快递员认证
 */
class CourierAuthActivity : BaseActivity() {


    override fun getLayoutId() = R.layout.activity_courier_auth

    override fun initListener() {
        // Request code 9002 routes the picker's reply to the company branch of onActivityResult.
        findViewById<LinearLayout>(R.id.lineChoose).setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    ExpressDeliveryActivity::class.java,
                ),
                9002
            )
        }

        findViewById<LinearLayout>(R.id.lineScanNumber).setOnClickListener {
            // The barcode screen opens under code 2002 only when all requested permissions are
            // granted; a partial grant or a denial shows the same toast asking the user to enable
            // the camera manually.
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            startActivityForResult(Intent(this@CourierAuthActivity, BarCodeActivity::class.java), 2002)
                        } else {
                            ToastUtils.showCustomToast( "扫描录入必须打开相机权限，请手动开启！")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtils.showCustomToast( "扫描录入必须打开相机权限，请手动开启！")
                    }
                })
        }

        // The title bar's second right button is the submit action; requestData calls
        // setRight2TextEnable(false) on it when status is 1.
        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click {
            submit()
        }
    }

    /**
     * These company fields are filled together, either by onActivityResult from the picker or by
     * getCom from the scan lookup. An empty code means no company has been chosen yet, and submit
     * refuses to send.
     */
    private var code: String = ""
    private var expressName: String = ""
    private var kdniaoCode: String = ""
    private var company: String = ""
    private var brandName: String = ""
    private var shortName: String = ""

    /**
     * The checks run before any request: an empty tracking number is checked first, then an empty
     * code. Each failed check shows a toast and returns without a network call.
     */
    private fun submit() {
        val etOrderNumber = findViewById<EditText>(R.id.etOrderNumber)
        if (TextUtils.isEmpty(etOrderNumber.text.toString())) {
            ToastUtils.showCustomToast( "请填写快递编号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showCustomToast("请选择您要认证的快递公司")
            return
        }
        showLoading()
        // Arguments go in the order code, tracking number, kdniaoCode, company, brandName,
        // shortName; expressName is only displayed and is never sent.
        ApiManager.getInstance().requestCourierExpress(
            code,
            findViewById<EditText>(R.id.etOrderNumber).text.toString(),
            kdniaoCode,
            company,
            brandName,
            shortName
        )
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ResonModel>>() {
                // On failure or a network error only the loading view is dismissed: no message is
                // shown and the screen stays open.
                override fun onFailure(t: ApiException?) {
                    dismissLoadingView()
                }

                override fun onSuccess(t: BaseResponse<ResonModel>) {
                    dismissLoadingView()
                    // The outcome is decided in two layers. isSuccess covers the response
                    // envelope, then data.status decides: status 0 toasts the server's reason, and
                    // any other status toasts success and closes the screen. If isSuccess is true
                    // but data is null, nothing is shown.
                    if (t.isSuccess) {
                        t.data?.let {
                            if (it.status == 0) {
                                //认证失败
                                ToastUtils.showCustomToast(it.reason.toString())
                            } else {
                                //认证成功
                                ToastUtils.showCustomToast( "提交认证信息成功")
                                finish()
                            }
                        }
                    } else {
                        // When the envelope fails, the server's msg is shown, falling back to a
                        // fixed failure text when msg is null or empty.
                        ToastUtils.showCustomToast(
                            if (t.msg.isNullOrEmpty()) {
                                "提交认证信息失败"
                            } else {
                                t.msg!!
                            }

                        )
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                }

            })
    }

    /**
     * Loads the current certification status and updates the status label and the tips text.
     */
    override fun requestData() {
        showLoading()
        ApiManager.getInstance().requestGetExpressAuthStatus()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ResonModel>>() {
                override fun onFailure(t: ApiException?) {
                    dismissLoadingView()
                }

                override fun onSuccess(t: BaseResponse<ResonModel>) {
                    dismissLoadingView()
                    t.data?.let {
                        val reason = it.reason
                        // The tips color is reset to FF999999 before the status switch, so only
                        // status 3 overrides it.
                        findViewById<TextView>(R.id.tvTips).setTextColor(
                            resources.getColor(R.color.FF999999)
                        )
                        // An empty reason falls back to the default hint that the tracking record
                        // must contain the user's registered phone number.
                        if (reason.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvTips).text =
                                "该快递单号物流信息中需包含您当前注册的手机号码"
                        } else {
                            findViewById<TextView>(R.id.tvTips).text = reason
                        }

                        // Statuses 0 to 3 map to awaiting certification, awaiting review,
                        // certified and rejected. Any other value leaves tvStatus as the layout
                        // set it.
                        when (it.status) {
                            0 -> {
                                //待认证
                                findViewById<TextView>(R.id.tvStatus).text = "待认证"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(
                                    resources.getColor(R.color.FF00C496)
                                )
                            }
                            1 -> {
                                findViewById<TextView>(R.id.tvStatus).text = "待审核"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(
                                    resources.getColor(R.color.color_blue_2D)
                                )
                                // Only status 1 locks input: the number field, the scan row, the
                                // company row and the submit text are disabled, and no code on
                                // this screen re-enables them.
                                findViewById<EditText>(R.id.etOrderNumber).isEnabled = false
                                findViewById<LinearLayout>(R.id.lineScanNumber).isEnabled = false
                                findViewById<LinearLayout>(R.id.lineChoose).isEnabled = false
                                findViewById<CommonTitleView>(R.id.commonTitleView).setRight2TextEnable(
                                    false
                                )
                            }
                            2 -> {
                                //认证成功
                                findViewById<TextView>(R.id.tvStatus).text = "认证成功"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(
                                    resources.getColor(R.color.FF00C496)
                                )
                            }
                            3 -> {
                                //认证失败
                                findViewById<TextView>(R.id.tvStatus).text = "认证驳回"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(
                                    resources.getColor(R.color.FF4848)
                                )
                                // A rejection also recolors the tips, which show the server's
                                // reason unless that reason was empty.
                                findViewById<TextView>(R.id.tvTips).setTextColor(
                                    resources.getColor(R.color.FD6B01)
                                )

                            }
                        }
                    }
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For both request codes, a result that is not RESULT_OK or has no Intent is ignored. The
        // picker returns the extras code, name, kdniaoCode, company, brandName and shortName; name
        // becomes expressName for display.
        if (requestCode == 9002 && resultCode == RESULT_OK && null != data) {
            code = data.getStringExtra("code")
            expressName = data.getStringExtra("name")
            kdniaoCode = data.getStringExtra("kdniaoCode")
            company = data.getStringExtra("company")
            brandName = data.getStringExtra("brandName")
            shortName = data.getStringExtra("shortName")
            findViewById<TextView>(R.id.tvChoose).text = expressName
        }
        // A scan returns the number under the extra result. The number fills the field, then
        // getCom asks the server which company it belongs to, and the reply overwrites any company
        // picked earlier.
        if (requestCode == 2002 && null != data && resultCode == RESULT_OK) {
            val result = data.getStringExtra("result")
            findViewById<EditText>(R.id.etOrderNumber).setText(result)
            getCom(result)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null scan result skips the lookup entirely, so the loading view is not shown.
     */
    private fun getCom(result: String?) {
        result?.let {
            showLoading()
            ApiManager.getInstance().getCom(it)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ComnNuModel>>() {
                    // On a failure the fields keep the previous company selection, if there was
                    // one.
                    override fun onFailure(t: ApiException?) {
                        dismissLoadingView()
                    }

                    override fun onSuccess(t: BaseResponse<ComnNuModel>) {
                        dismissLoadingView()
                        // If data is null the earlier company fields are kept unchanged.
                        t.data?.let {
                            code = it.code
                            // On this route expressName takes shortName, while the picker route
                            // fills it from the separate name extra.
                            expressName = it.shortName
                            kdniaoCode = it.kdniaoCode
                            company = it.company
                            brandName = it.brandName
                            shortName = it.shortName

                            findViewById<TextView>(R.id.tvChoose).text = expressName
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                    }

                })
        }
    }
}

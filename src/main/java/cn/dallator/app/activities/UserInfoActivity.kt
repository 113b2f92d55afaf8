/*
 * Shows and edits the user's profile: requestData fetches personal info and fills the avatar,
 * name, formatted phone, industry and two review-status labels. Edits are saved by setUserInfo,
 * which sends the stored avatar url, the industry label text and the name field text in one
 * request. A save is triggered by a new avatar URL, by an industry pick, or on destroy when the
 * name changed. Returning OK from either status screen refetches the profile. The fields hasInput
 * and url carry state between the text watcher, the callbacks and the save call.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.ImageLoadUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AppUserInfoModel

import io.reactivex.disposables.Disposable

class UserInfoActivity : BaseCameraActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initView() {

    }

    override fun initListener() {
        // Tapping the avatar only starts the base class's permission check; this screen opens no
        // picker itself.
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            checkPermissions()
        }
        findViewById<TextView>(R.id.tvAuthentication).setOnClickListener {
            // Request codes 100, 101 and 102 are matched in onActivityResult, so changing one here
            // means changing it there too.
            startActivityForResult(Intent(this@UserInfoActivity, AuthenticationActivity::class.java), 100)
        }
        findViewById<TextView>(R.id.tvVerified).setOnClickListener {
            startActivityForResult(Intent(this@UserInfoActivity, VerifiedActivity::class.java), 101)
        }
        findViewById<TextView>(R.id.etSelectIndustry).setOnClickListener {
            startActivityForResult(Intent(this@UserInfoActivity, SelectIndustryActivity::class.java), 102)
        }

        // setText in requestData also fires this watcher, so hasInput becomes true after a load as
        // well as after typing.
        findViewById<EditText>(R.id.etInputName).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                hasInput = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * True once the name field has changed since the last save; setUserInfo resets it and
     * onDestroy reads it.
     */
    var hasInput = false

    /**
     * Latest avatar URL from onBackUrl; it stays null until then and is passed unchanged to every
     * save.
     */
    var url: String? = null
    /**
     * Saving right away stores the new avatar together with the current name and industry text.
     */
    override fun onBackUrl(url: String?) {
        this.url = url
        setUserInfo()
    }

    override fun setImage(filePath: String?) {
        super.setImage(filePath)
        // The decoded bitmap appears at once; when the path is non-null, the circle-cropped load
        // then replaces it.
        findViewById<ImageView>(R.id.ivAvatar).setImageBitmap(BitmapFactory.decodeFile(filePath))
        if (filePath != null) {
            ImageLoadUtils.loadCircleImage(
                    this,
                    filePath,
                    findViewById(R.id.ivAvatar)
            )
        }
        uploadPic(2)
    }

    override fun requestData() {
        // Every callback below ends the loading state, so the loader clears on success, failure
        // and network error alike.
        showLoading()
        ApiManager.getInstance()
                .requestGetPersonalInfo()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object: ApiSubscriber<BaseResponse<AppUserInfoModel>>(){
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<AppUserInfoModel>) {
                        dismissLoadingView()
                        val data = t.data
                        // Null data leaves all views as they were; the loader is still dismissed.
                        if (data != null) {
                            ImageLoadUtils.loadCircleImage(this@UserInfoActivity,
                                    data.headImg,
                                    findViewById(R.id.ivAvatar))
                            findViewById<EditText>(R.id.etInputName).setText(data.trueName)
                            findViewById<TextView>(R.id.tvInputPhone).text = StringUtils.formatPhoneNum(data.mobile)
                            findViewById<TextView>(R.id.etSelectIndustry).text = data.industryCategory
                            // Codes 0 to 3 each set a label text and color, with 1 and 2 sharing
                            // green; any other value keeps the label's previous text and color.
                            when (data.idcardAuditStatus) {
                                0 -> {
                                    findViewById<TextView>(R.id.tvVerified).text = "未认证"
                                    findViewById<TextView>(R.id.tvVerified).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_orange2))
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tvVerified).text = "待审核"
                                    findViewById<TextView>(R.id.tvVerified).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_green_00C496))
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tvVerified).text = "认证成功"
                                    findViewById<TextView>(R.id.tvVerified).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_green_00C496))
                                }
                                3 -> {
                                    findViewById<TextView>(R.id.tvVerified).text = "认证驳回"
                                    findViewById<TextView>(R.id.tvVerified).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_red))
                                }
                            }
                            // Same code-to-label mapping as the block above, applied to the other
                            // status label; keep the two in step.
                            when (data.identityAuthStatus) {
                                0 -> {
                                    findViewById<TextView>(R.id.tvAuthentication).text = "未认证"
                                    findViewById<TextView>(R.id.tvAuthentication).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_orange2))
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tvAuthentication).text = "待审核"
                                    findViewById<TextView>(R.id.tvAuthentication).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_green_00C496))
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tvAuthentication).text = "认证成功"
                                    findViewById<TextView>(R.id.tvAuthentication).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_green_00C496))
                                }
                                3 -> {
                                    findViewById<TextView>(R.id.tvAuthentication).text = "认证驳回"
                                    findViewById<TextView>(R.id.tvAuthentication).setTextColor(ContextCompat.getColor(this@UserInfoActivity ,R.color.color_red))
                                }
                            }
                        }
                    }

                    override fun onFailure(t: ApiException) {
                        ToastUtils.showToastShot("请求出错")
                        dismissLoadingView()
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    /**
     * Last value returned by the industry picker; the save reads the label text rather than this
     * field.
     */
    var industryCategory: String? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other non-OK results are ignored, so nothing is refetched or saved.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100, 101 -> {
                    requestData()
                }
                102 -> {
                    // A missing "content" extra gives null, which clears the label, so the save
                    // then sends an empty industry.
                    industryCategory = data?.getStringExtra("content")
                    findViewById<TextView>(R.id.etSelectIndustry).text = industryCategory
                    setUserInfo()
                }
            }
        }
    }
    /**
     * Values are read from the views at call time, so callers update the views first, as the 102
     * branch does; hasInput is cleared before the request, so a failed save is not repeated on
     * destroy.
     */
    private fun setUserInfo() {
        hasInput = false
        ApiManager.getInstance()
                .requestSetUserInfo(
                        url,
                        findViewById<TextView>(R.id.etSelectIndustry).text.toString(),
                        findViewById<EditText>(R.id.etInputName).text.toString()
                )
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object: ApiSubscriber<BaseResponse<String>>(){
                    // This subscription is not passed to addDisposable, unlike the one in
                    // requestData.
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        dismissLoadingView()
                    }

                    override fun onFailure(t: ApiException) {
                        ToastUtils.showToastShot("请求出错")
                        dismissLoadingView()
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    /**
     * The save runs before super.onDestroy while the views can still be read.
     */
    override fun onDestroy() {
        if (hasInput) {
            setUserInfo()
        }
        super.onDestroy()
    }
}

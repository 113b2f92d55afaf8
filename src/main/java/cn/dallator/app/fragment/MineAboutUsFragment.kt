/*
 * Shows an about-us screen. initView makes the invite item show a "feature not open" toast and
 * labels the version text with the app name plus a fixed version string. requestData starts two
 * independent requests through ApiManager.requestH5Url, one for the privacy statement and one for
 * contact-us, each on the shared API schedulers. Each successful response gives its item a click
 * listener that opens WebViewActivity with the returned link and a page title. Until a response
 * arrives, neither item has a listener set in this code.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.SlaveItemView

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.disposables.Disposable

class MineAboutUsFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_mine_about_us

    override fun initView() {
        requireView().findViewById<SlaveItemView>(R.id.sivInviteFriend).setOnClickListener { inviteFriend() }

        val appName = resources.getString(R.string.app_name)
        val view = requireView().findViewById<TextView>(R.id.tvContactUsAppVersion)
        // Example: if app_name resolves to "Foo", the label reads "Foo 0.1.9"; the version here is
        // a literal, not read from the package.
        view.text = "$appName 0.1.9"
    }

    private fun setLayoutData() {}

    override fun initListener() {}

    override fun requestData() {
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getPrivacyStatement")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onSubscribe(d: Disposable) {
                    // The privacy subscription goes in the inherited disposable2 field, so the
                    // contact-us request's handle does not overwrite it.
                    disposable2 = d
                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    // A null data payload leaves the privacy item without a click listener; inside
                    // run the receiver is the CommonModel, so linkContent is read from it at tap
                    // time.
                    t.data?.run {
                        requireView().findViewById<SlaveItemView>(R.id.sivPrivacy).setOnClickListener {
                            // TextUtils.isEmpty is true for null or zero-length text, so an empty
                            // link makes the tap do nothing.
                            if (!TextUtils.isEmpty(this.linkContent)) {
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("url", this.linkContent)
                                // The page title passed with the link is the privacy statement
                                // label.
                                intent.putExtra("title", "隐私声明")
                                startActivity(intent)
                            }
                        }
                    }
                }

                // Server-side failures show nothing; only onNetWorkError tells the user.
                override fun onFailure(t: ApiException) {}

                override fun onNetWorkError() {
                    // Both requests have this handler, so one lost connection can show this toast
                    // twice.
                    ToastUtils.showToastShot("请检查网络")
                }
            })
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getContactUs")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onSubscribe(d: Disposable) {
                    // The privacy request keeps its subscription in disposable2; this one goes in
                    // disposable. Both are disposed when the view goes.
                    this@MineAboutUsFragment.disposable = d
                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    // Same binding as the privacy request, applied to the contact-us item with its
                    // own title.
                    t.data?.run {
                        requireView().findViewById<SlaveItemView>(R.id.sivContactUs).setOnClickListener {
                            if (!TextUtils.isEmpty(this.linkContent)) {
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("url", this.linkContent)
                                intent.putExtra("title", "联系我们")
                                startActivity(intent)
                            }
                        }
                    }
                }

                override fun onFailure(t: ApiException) {}

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    private fun inviteFriend() {
        ToastUtils.showCustomToast(R.string.feature_not_open)
    }
}

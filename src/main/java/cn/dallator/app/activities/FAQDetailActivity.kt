/*
 * Shows one FAQ entry. requestData reads the "id" extra, which FAQActivityNew sets for items
 * without a url, and fetches that entry, writing its title and msg into tvTitle and tvContent.
 * Every outcome of the request dismisses the loading popup, and the subscription is passed to
 * addDisposable.
 */
package cn.dallator.app.activities

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_faq_detail.*

class FAQDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_faq_detail
    }

    override fun initView() {

    }

    override fun initListener() {

    }

    private fun requestAvailableItem(id: Int) {
        ApiManager.getInstance().requestAvailableItem(id)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<CommonModel?>>() {
                    override fun onSuccess(t: BaseResponse<CommonModel?>) {
                        loadingPopupWindows?.dismissPopupWindows()
                        // A response with null data leaves both text views as the layout set them.
                        t.data?.let {
                            tvTitle.text = it.title
                            tvContent.text = it.msg
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        ToastUtils.showToastShot("请检查网络")
                    }

                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                    }
                })
    }

    override fun requestData() {
        val id = intent.getIntExtra("id", 0)
        // getIntExtra returns the default 0 when the extra is absent, so 0 is treated as no entry
        // and nothing is fetched.
        if (id != 0) {
            requestAvailableItem(id)
        }
    }

}

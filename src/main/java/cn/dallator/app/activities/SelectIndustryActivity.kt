/*
 * Lets the user pick an industry category and returns it to the caller. requestData loads TagGroup
 * entries into the shared industries list, which IndustryAdapter renders in a wrapping layout.
 * From there the user either marks an entry and taps the title bar's second right action, or types
 * a keyword into a lazily built input popup. Both routes go through addCategory, which posts the
 * value to the server and finishes with it only once the server accepts it.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.IndustryAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.AutoLineFeedLayoutManager
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.CommonInputPopupWindows

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.TagGroup

import io.reactivex.disposables.Disposable

/**
 * 选择行业
 */
class SelectIndustryActivity : BaseActivity() {

    /**
     * Built on first use by showCommonInputPopupWindows and reused afterwards, so its title,
     * button texts and callback are configured only once.
     */
    private var commonInputPopupWindows: CommonInputPopupWindows? = null

    /**
     * Assigned in initView; requestData's success handler calls notifyDataSetChanged on it, so
     * initView must have run before a response arrives.
     */
    private lateinit var industryAdapter: IndustryAdapter

    /**
     * Backing list shared with industryAdapter; it is changed in place so the adapter sees new
     * items after notifyDataSetChanged.
     */
    private val industries = ArrayList<TagGroup>()


    override fun getLayoutId(): Int {
        return R.layout.activity_select_industry
    }

    override fun initListener() {
        findViewById<Button>(R.id.tvAddCustomer).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showCommonInputPopupWindows()
            }
        })

        // Submits the first entry whose isCheck is set, scanning in list order; the return stops
        // after one submission, and if nothing is checked the tap does nothing.
        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click(object :View.OnClickListener{
            override fun onClick(v: View?) {
                for (industry in industries) {
                    if (industry.isCheck) {
                        addCategory(industry.value)
                        return
                    }
                }
            }
        })
    }

    private fun showCommonInputPopupWindows() {
        if (commonInputPopupWindows == null){
            commonInputPopupWindows = CommonInputPopupWindows(this)
            commonInputPopupWindows?.setTitle("输入行业关键词不超过10个字")
            commonInputPopupWindows?.setRightText("确定")
            commonInputPopupWindows?.setLeftText("取消")
            commonInputPopupWindows?.setSingleCallback(object :SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    // Only callback type 2 leads to a submission; any other type, or null, is
                    // ignored and the text is never read.
                    if (type != null && type == 2){
                        // Empty input only raises a toast; no request is made and the popup
                        // callback leaves the activity open.
                        if (TextUtils.isEmpty(text as String)){
                            ToastUtils.showCustomToast("请正确输入行业关键词")
                        }else{
                            addCategory(text)
                        }

                    }
                }
            })
        }
        commonInputPopupWindows?.showPopupWindow(window)
    }

    /**
     * The category reaches the caller only after the server accepts it: on success the same string
     * goes under "content" with RESULT_OK and the activity finishes, while a failure or network
     * error only shows a toast and the user stays on this screen.
     */
    private fun addCategory(category : String){
        ApiManager.getInstance().requestAddCategory(category)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求出错")
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    dismissLoadingView()
                    val intent = Intent()
                    intent.putExtra("content",category)
                    setResult(Activity.RESULT_OK,intent)
                    finish()

                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    private var autoLineFeedLayoutManager: AutoLineFeedLayoutManager? = null

    override fun initView() {
        industryAdapter = IndustryAdapter(industries)
        autoLineFeedLayoutManager = AutoLineFeedLayoutManager()
        // Auto-measure lets the RecyclerView take its size from the laid-out items rather than
        // from fixed dimensions.
        autoLineFeedLayoutManager?.setAutoMeasureEnabled(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = autoLineFeedLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = industryAdapter
    }

    override fun requestData() {
        ApiManager.getInstance()
            .requestGetCategory()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<TagGroup>>>() {
                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求出错")
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ArrayList<TagGroup>>) {
                    dismissLoadingView()
                    val list : ArrayList<TagGroup>? = t.data
                    // A null data field leaves the list untouched; otherwise the entries are
                    // appended to whatever industries already holds, so a response of 5 groups
                    // adds 5 rows.
                    if (list != null) {
                        this@SelectIndustryActivity.industries.addAll(list)
                        this@SelectIndustryActivity.industryAdapter.notifyDataSetChanged()
                    }

                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }
}

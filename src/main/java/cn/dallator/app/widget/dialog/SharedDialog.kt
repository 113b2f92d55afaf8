/*
 * Shows a bottom sheet of share targets and, when one is tapped, either hands share content to
 * ShareSDK for that platform or copies a link to the clipboard. Construction inflates the layout,
 * fills a fixed target list, binds it to a RecyclerView through SharedAdapter, and starts a
 * network request for share content. A tap looks up content by the target's source number in the
 * server list that the request fills. Until that list has entries, fixed default content is used.
 * Every tap dismisses the dialog after acting.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BaseAdapter
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.model.SharedModel
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SharedNetModel

import io.reactivex.disposables.Disposable

class SharedDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {

    private val TAG = "SharedDialog"

    interface SharedTypeCallBack {
        fun choose(type: Int)
    }

    private var call: SharedTypeCallBack? = null

    fun setCall(callBack: SharedTypeCallBack) {
        this.call = callBack
    }

    /**
     * Targets in display order. The third constructor value is the source number that getModel
     * matches against SharedNetModel.source, and the fourth is the ShareSDK platform name passed
     * to shared.
     */
    private val sharedList = ArrayList<SharedModel>()

    private fun initData() {
        sharedList.add(SharedModel("微信", R.mipmap.icon_shared_wchat, 0, Wechat.NAME))
        sharedList.add(SharedModel("微信朋友圈", R.mipmap.icon_shared_wx_space, 1, WechatMoments.NAME))
        sharedList.add(SharedModel("QQ", R.mipmap.icon_shared_qq, 2, QQ.NAME))
        sharedList.add(SharedModel("新浪微博", R.mipmap.icon_shared_sina, 3, SinaWeibo.NAME))
        // onItemClick tests for this entry's label to take the clipboard branch instead of calling
        // shared, so its platform name is never looked up in ShareSDK.
        sharedList.add(SharedModel("复制链接", R.mipmap.icon_shared_linkd, 5, "fuzhilianjian"))
    }

    /**
     * Only getSharedData's success callback fills this list. It stays empty while the request is
     * running or after it fails, which makes getModel return defaults.
     */
    private var sharedNetModels = ArrayList<SharedNetModel>()

    private fun initView() {
        val sharedAdapter = SharedAdapter(sharedList)
        val sharedRecycleView = findViewById<RecyclerView>(R.id.sharedRecycleView)
        sharedRecycleView.adapter = sharedAdapter
        sharedAdapter.setMRVItemClickListener(object : OnRvItemClickListener<SharedModel> {
            override fun onItemClick(view: View, position: Int, data: SharedModel) {
                // Looked up before branching: both the share and the copied link come from it.
                val sharedNetModel = getModel(data.source)
                if (data.sharedName != "复制链接") {
                    shared(sharedNetModel!!, data.name)
                } else {
                    StringUtils.copy(sharedNetModel!!.url)
                    ToastUtils.showCustomToast("复制成功，快去分享吧")
                }
                // The dialog is dismissed after either branch, including when the platform client
                // is missing and only a toast is shown.
                dismiss()
            }

        })

        findViewById<View>(cn.pelvira.app.R.id.tvCancel).setOnClickListener { dismiss() }

    }

    private fun initDialog() {
        setContentView(R.layout.dialog_shared)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(true)
        val window = this.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * initDialog runs first because setContentView must happen before initView can find the
     * RecyclerView and the cancel button.
     */
    init {
        initDialog()
        initData()
        initView()
        getSharedData()
    }

    /**
     * The request is asynchronous: the dialog is usable at once, and the results only affect taps
     * made after they arrive. Each success appends with addAll, so calling this again adds the
     * server list a second time.
     */
    fun getSharedData() {
        if (context != null) {
            ApiManager.getInstance().requestSharedData()
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<SharedNetModel>>>() {

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onFailure(e: ApiException?) {

                        }

                        override fun onSuccess(t: BaseResponse<ArrayList<SharedNetModel>>) {
                            // A null data field leaves the list as it was.
                            t.data?.let { sharedNetModels.addAll(it) }
                        }
                    })
        }
    }

    /**
     * Falls back to default share content while no server data has arrived.
     */
    private fun getModel(source: Int): SharedNetModel? {
        var sharedNetModel: SharedNetModel? = null
        if (sharedNetModels.isNullOrEmpty()) {
            sharedNetModel = SharedNetModel()
            sharedNetModel.title = "商家维客就用易客通APP"
            sharedNetModel.content = "我正在使用易客通APP，全国商家都会用的维客神器，激活老客户很有一套哦~"
            sharedNetModel.img = "http://m.shop-app.example/logo_t.jpg"
            sharedNetModel.url = "http://m.shop-app.example"
        } else {
            // There is no break, so when several cells share a source, the last one wins, and if
            // none matches, null is returned. Example: with cells of sources 0, 2 and 2, a tap on
            // QQ (source 2) returns the third cell.
            for (cell in sharedNetModels) {
                if (source == cell.source) {
                    sharedNetModel = cell
                }
            }
        }
        return sharedNetModel
    }

    private fun shared(sharedNetModel: SharedNetModel, name: String) {
        val sp = Platform.ShareParams()
        // WeChat chat and Moments both share as a web page with the url and image. Moments gets
        // the content as its title and no text, while chat gets title and text separately.
        if (name == Wechat.NAME || name == WechatMoments.NAME) {
            //微信
            if (name == WechatMoments.NAME) {
                //朋友圈
                sp.setTitle(sharedNetModel.content)
            } else {
                sp.setTitle(sharedNetModel.title)
                sp.setText(sharedNetModel.content)
            }
            sp.setUrl(sharedNetModel.url)
            sp.setImageUrl(sharedNetModel.img)
            sp.setShareType(Platform.SHARE_WEBPAGE)
        } else if (name == cn.sharesdk.tencent.qq.QQ.NAME) {
            sp.setTitle(sharedNetModel.title)
            sp.setText(sharedNetModel.content)
            sp.setTitleUrl(sharedNetModel.url) // 标题的超链接
            sp.setImageUrl(sharedNetModel.img)
            sp.setShareType(Platform.SHARE_WEBPAGE)
        } else if (name == SinaWeibo.NAME) {
            // Weibo gets the link appended to the text, so content "hi" and url "u" give "hi u",
            // and no share type is set here.
            sp.setText(sharedNetModel.content + " " + sharedNetModel.url)
            sp.setImageUrl(sharedNetModel.img)
        }
        // The listener only logs the action code. Success, error and cancel do not change the
        // dialog.
        val p = ShareSDK.getPlatform(name)
        p.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>?) {
                Log.i(TAG, "onComplete: " + i)
            }

            override fun onError(platform: Platform, i: Int, t: Throwable?) {
                Log.i(TAG, "onComplete: " + i)
            }

            override fun onCancel(platform: Platform, i: Int) {
                Log.i(TAG, "onComplete: " + i)
            }
        })

        // Without the platform's app installed, only a toast is shown and nothing is shared.
        if (!p.isClientValid) {
            ToastUtils.showCustomToast("请先安装客户端后进行分享")
        } else {
            p.share(sp)
        }
    }

    /**
     * Binds each SharedModel's icon and label and forwards row clicks, with the bound position and
     * model, to the listener registered through setMRVItemClickListener. With no listener, a click
     * does nothing.
     */
    class SharedAdapter(shareds: ArrayList<SharedModel>) : BaseAdapter<SharedModel>(shareds) {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_shared
        }

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            datas?.let {
                val sharedModel = it[position]
                holder.setImageResource(R.id.itemSharedImage, sharedModel.sharedImgResourceId)
                holder.setText(R.id.itemSharedName, sharedModel.sharedName)
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val listener = mRVItemClickListener
                        listener?.onItemClick(v, position, sharedModel)
                    }

                })
            }
        }

    }
}

package cn.dallator.app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.activities.AuthenticationActivity
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.MineFeedBackActivity
import cn.dallator.app.activities.PayDetailActivity
import cn.dallator.app.activities.UpdateAppActivity
import cn.dallator.app.activities.UserInfoActivity
import cn.dallator.app.activities.VerifiedActivity
import cn.dallator.app.activities.VipPrivilegeActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.ImageLoadUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.dallator.app.widget.MineItemView
import cn.dallator.app.widget.dialog.SharedDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.UserInfoModel
import com.dalvovex.networkapi.api.model.UserShowAuthTextModel
import com.dalvovex.networkapi.api.model.VersionModel

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {

    private var hasNewMsg = true
    override fun getLayoutId() = R.layout.fragment_mine
    private var isAuth = false

    override fun initView() {
        view!!.findViewById<MineItemView>(R.id.mivMsgCenter).hasNewMsg(hasNewMsg)
        view!!.findViewById<MineItemView>(R.id.ivVersionUpdate).setRightText("当前版本" + DeviceUtils.getVersionName())

    }

    private fun setAuthState(model: UserShowAuthTextModel) {
        val auth = view!!.findViewById<TextView>(R.id.tvToAuth)
        auth.text = model.showString
        isAuth = model.authIconAndFontColor == 1
        val drawable = resources.getDrawable(R.drawable.ic_circular_selected_green)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        auth.setCompoundDrawables(if(isAuth) drawable else null,null,null,null)
        val d = resources.displayMetrics.density
        auth.setPadding(((if (isAuth) 4 else 10) * d).toInt(), auth.paddingTop, auth.paddingRight, auth.paddingBottom)
        activity?.let { act->
            auth.setTextColor(if (isAuth) ContextCompat.getColor(act, R.color.color_orange) else ContextCompat.getColor(act, R.color.black))
            auth.setOnClickListener {
                val intent = Intent()
                when (model.page) {
                    1 -> intent.setClass(act, UserInfoActivity::class.java)
                    3 -> intent.setClass(act, AuthenticationActivity::class.java)
                    else -> intent.setClass(act, VerifiedActivity::class.java)
                }
                startActivity(intent)
            }
        }
    }

    override fun initListener() {
        view!!.findViewById<MineItemView>(R.id.ivVersionUpdate).setOnClickListener {
            checkVersion()
        }
        view!!.findViewById<ImageView>(R.id.ivToQrCode).setOnClickListener {
            launchToActivity(R.string.my_qr_code)
        }
        view!!.findViewById<MineItemView>(R.id.mivAboutUs).setOnClickListener {
            launchToActivity(R.string.about_us)
        }
        view!!.findViewById<MineItemView>(R.id.mivBillDetail).setOnClickListener {
            launchToActivity(R.string.bill_detail)
        }
        view!!.findViewById<MineItemView>(R.id.mivMsgCenter).setOnClickListener {
            launchToActivity(R.string.message)
        }
        view!!.findViewById<MineItemView>(R.id.mivSysSet).setOnClickListener {
            launchToActivity(R.string.system_set)
        }
        view!!.findViewById<MineItemView>(R.id.ivFeedback).setOnClickListener {

            startActivity(Intent(activity, MineFeedBackActivity::class.java))
        }
        view!!.findViewById<TextView>(R.id.tvRechargeNow).setOnClickListener {
            startActivity(Intent(context, PayDetailActivity::class.java))
        }
        view!!.findViewById<MineItemView>(R.id.mivVipPrivilege).setOnClickListener {
            startActivity(Intent(activity, VipPrivilegeActivity::class.java))
        }
        view!!.findViewById<RelativeLayout>(R.id.rlMineHeader).setOnClickListener {
            startActivity(Intent(activity, UserInfoActivity::class.java))
        }
    }

    private fun checkVersion() {
        //获取最新版本信息
        (activity as MainActivity).showLoading()
        ApiManager.getInstance().getNewVersion().compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<VersionModel>>() {
                override fun onSubscribe(d: Disposable) {
                    disposableList.add(d)
                }

                override fun onSuccess(t: BaseResponse<VersionModel>) {
                    (activity as MainActivity).dismissLoadingView()
                    t.data?.apply {
                        if (downloadUrl.isNullOrEmpty()) {
                            ToastUtils.showCustomToast("已是最新版本")
                            return
                        }
                        if (DeviceUtils.getVersionCode() < versionCode) {
                            val intent = Intent(activity, UpdateAppActivity::class.java).apply {
                                putExtra("url", downloadUrl)
                                putExtra("content", versionDesc)
                                putExtra("versionName", versionName)
                            }
                            activity?.run {
                                startActivity(intent)
                            }
                        } else {
                            ToastUtils.showCustomToast("已是最新版本")
                        }
                    }
                }

                override fun onFailure(e: ApiException?) {
                    (activity as MainActivity).dismissLoadingView()
                    ToastUtils.showCustomToast("获取失败！")
                }

                override fun onNetWorkError() {
                    (activity as MainActivity).dismissLoadingView()
                    ToastUtils.showCustomToast("网络连接异常，请重试！")
                }

            })
    }

    private fun tmpFun(strId: Int) {
        ToastUtils.showCustomToast(strId)
    }

    private fun launchToActivity(tagId: Int) {
        GlobalScope.launch {
            val intent = Intent(context, MineContainerActivity::class.java)
            val bundle = Bundle().apply {
                putInt("KEY_FRAGMENT_TAG", tagId)
            }
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

    private fun <T : AppCompatActivity> launchToActivity(activity: Class<T>) {
        GlobalScope.launch {
            startActivity(Intent(context, activity))
        }
    }

    private fun setLayoutData(model: UserInfoModel) {
        val str = resources.getString(R.string.balance_details)
        val actualBalance = String.format(str, model.balance.toString(), model.giveBalance.toString())
        view!!.findViewById<TextView>(R.id.tvActualBalance)?.text = actualBalance
        view!!.findViewById<TextView>(R.id.tvAccountBalance)?.text = model.availableBalance.toString()
        view!!.findViewById<TextView>(R.id.tvComName)?.text = model.company
        view!!.findViewById<TextView>(R.id.tvComTel)?.text = model.mobile
        view!!.findViewById<TextView>(R.id.tvMineName)?.text = model.brandName
        view!!.findViewById<ImageView>(R.id.ivVip).visibility = if (model.vip == 1) View.VISIBLE else View.GONE
        activity?.let {
            model.headImg?.run {
                val headIv = view!!.findViewById<ImageView>(R.id.ivMineHeader)
                ImageLoadUtils.loadCircleImage(it, this, headIv)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (UserManagerUtils.isLogin()) {
            requestDataD()
        } else {
            activity?.finish()
        }
    }

    private fun requestDataD() {
        activity?.run {
            ApiManager.getInstance().requestUserInfo()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<UserInfoModel>>() {
                    override fun onFailure(e: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<UserInfoModel>) {
                        if (t.isSuccess()) {
                            t.data?.run {
                                UserManagerUtils.saveUserInfo(this)
                                setLayoutData(this)
                            }
                        } else {
                            view!!.findViewById<RelativeLayout>(R.id.rlMineHeader)?.post {
                                ToastUtils.showToastShot(t.msg!!)
                            }
                        }
                    }

                    override fun onNetWorkError() {
                        view!!.findViewById<RelativeLayout>(R.id.rlMineHeader)?.post {
                            ToastUtils.showToastShot("请检查网络")
                        }
                    }
                })

            val url = "/api/v1/userConfig/getShareGift"

            ApiManager.getInstance().requestH5Url(url)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                    override fun onFailure(e: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<CommonModel>) {

                        t.data?.run {

                            view!!.findViewById<MineItemView>(R.id.mivShareGift).setOnClickListener {
                                SharedDialog(activity!!).show()
                            }
                        }
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }
                })


        }
        activity?.run {
            ApiManager.getInstance().requestUnReadMsg().compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<Int>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<Int>) {
                        if (t.isSuccess()) {
                            t.data?.let { msg ->
                                view!!.findViewById<MineItemView>(R.id.mivMsgCenter).hasNewMsg(msg > 0)
                            }
                        } else {
                            view!!.findViewById<MineItemView>(R.id.mivMsgCenter).hasNewMsg(false)
                        }

                    }

                    override fun onFailure(e: ApiException?) {
                        view!!.findViewById<MineItemView>(R.id.mivMsgCenter).hasNewMsg(false)
                    }

                    override fun onNetWorkError() {
                        view!!.findViewById<MineItemView>(R.id.mivMsgCenter).hasNewMsg(false)
                    }

                })
        }

        activity?.run {
            ApiManager.getInstance().getUserAuthShowText()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<UserShowAuthTextModel>>() {
                    override fun onFailure(e: ApiException?) {
                    }

                    override fun onSuccess(t: BaseResponse<UserShowAuthTextModel>) {
                        t.data?.run {
                            setAuthState(this)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableList.forEach { it.dispose() }
    }

}

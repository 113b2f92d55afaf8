/*
 * Fetches home-screen data for an IHomeView. Each request method gets an observable from
 * ApiManager and applies SchedulersUtil.applyApiSchedulers. It then subscribes an ApiSubscriber
 * that passes its Disposable to addDispose, toasts on network errors and forwards non-null
 * response data to a matching view callback. requestHomeFlagTotal alone shows the loading view,
 * while six of the seven success handlers call showNormalView. requestLoadMobiles writes into the
 * application instead of the view, and the methods share no state here besides the view reference.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.YLBApplication
import cn.dallator.app.mvp.view.IHomeView
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.CountModel
import com.dalvovex.networkapi.api.model.HomeFlagTotalModel
import com.dalvovex.networkapi.api.model.UserBlackAndContactModel

import io.reactivex.disposables.Disposable

/**
 * The view is nullable and every use goes through ?., so results that arrive while it is null are
 * dropped without error.
 */
public class HomePresenterImpl(private var iHomeView: IHomeView?) : IHomePresenter() {
    /**
     * Empty override: nothing happens here when the hook fires, so each request must be called
     * explicitly.
     */
    override fun onViewInited() {

    }

    /**
     * This is the only request that shows the loading view. Only onSuccess and onFailure call
     * showNormalView, so a network error leaves loading showing unless another request here
     * succeeds.
     */
    override fun requestHomeFlagTotal() {
        iHomeView?.showLoadingView()
        ApiManager.getInstance().requestHomeFlagTotal()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<HomeFlagTotalModel>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    // Every request registers its Disposable through addDispose as soon as the
                    // subscription starts.
                    addDispose(d)
                }

                // An ApiException clears the loading view and shows its message, if any.
                override fun onFailure(t: ApiException) {
                    iHomeView?.showNormalView()
                    t.message?.let { ToastUtils.showToastShot(it) }
                }

                override fun onSuccess(t: BaseResponse<HomeFlagTotalModel>) {
                    iHomeView?.showNormalView()
                    // A response with null data still clears the loading view but triggers no view
                    // callback.
                    t.data?.let {
                        iHomeView?.onHomeFlagTotal(it)
                    }
                }

            })
    }

    override fun requestHomeSmsReplyNum() {
        ApiManager.getInstance().requestHomeSmsReplyNum()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<Int>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                // ApiException failures are ignored here and in every request below, so the view
                // neither shows a message nor changes state.
                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<Int>) {
                    // This request never shows loading, yet its success still calls
                    // showNormalView, as do the next three requests and requestUnReadMsg.
                    iHomeView?.showNormalView()
                    t.data?.let {
                        iHomeView?.onHomeSmsReplyNum(it)
                    }
                }

            })
    }

    override fun requestHomeExistMyMsgs() {
        ApiManager.getInstance().requestHomeExistMyMsgs()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CountModel>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<CountModel>) {
                    iHomeView?.showNormalView()
                    t.data?.let {
                        iHomeView?.onHomeExistMyMsgs(it)
                    }
                }

            })
    }

    override fun requestHomeBanner() {
        ApiManager.getInstance().requestHomeBanner()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<CommonModel>>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<ArrayList<CommonModel>>) {
                    iHomeView?.showNormalView()
                    t.data?.let {
                        iHomeView?.onHomeBanner(it)
                    }
                }

            })
    }

    override fun requestGetCountReport() {
        // Uses the general requestH5Url call with a fixed path, and the returned CommonModel goes
        // to onHomeGetCountReport.
        ApiManager.getInstance().requestH5Url("/api/v1/userConfig/getcountReport")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    iHomeView?.showNormalView()
                    t.data?.let {
                        iHomeView?.onHomeGetCountReport(it)
                    }
                }

            })
    }

    override fun requestLoadMobiles() {
        // Results go to the application's addMobile rather than the view, and this success handler
        // leaves the loading view alone; if getInstance returns null, the list is discarded.
        ApiManager.getInstance().requestGetUserBlackAndContacts()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<UserBlackAndContactModel>>>(){
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<ArrayList<UserBlackAndContactModel>>) {
                    t.data?.let { YLBApplication.getInstance()?.addMobile(it) }
                }

            })
    }

    override fun requestUnReadMsg() {
        ApiManager.getInstance().requestUnReadMsg()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<Int>>(){
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<Int>) {
                    iHomeView?.showNormalView()
                    t.data?.let {
                        iHomeView?.onHomeUnReadMsgNum(it)

                    }
                }
            })
    }

}

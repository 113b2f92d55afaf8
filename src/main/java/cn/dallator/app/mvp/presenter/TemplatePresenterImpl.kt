/*
 * Serves a template list screen. Three loaders fetch paged template lists; they differ only in the
 * ApiManager endpoint they call, and all deliver a TemplateModel to the same onTemplateModel
 * callback. Two further calls reorder templates by id and delete one template. Every request
 * registers its Disposable through addDispose, and each outcome is answered with showNormalView on
 * the nullable view, with network errors also raising a toast. No method here shows a loading
 * view, and failures pass no error detail to the view.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.mvp.view.ITemplateView
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.TemplateModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

class TemplatePresenterImpl
/**
 * The view is held as nullable and each callback uses ?., so a null view turns every UI update
 * into a no-op.
 */
constructor(private var iTemplateView: ITemplateView?) : ITemplatePresenter() {

    override fun onViewInited() {
    }

    // pageNo and pageSize are forwarded unchanged to ApiManager; this class does not check their
    // range.
    override fun requestNoPassContentTemplateList(pageNo: Int, pageSize: Int) {
        ApiManager.getInstance().requestNoPassContentTemplateList(pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<TemplateModel>>() {
                override fun onSubscribe(d: Disposable) {
                   addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    iTemplateView?.showNormalView()
                    // If data is null, the view is reset to normal but onTemplateModel is not
                    // called.
                    t.data?.let {
                        iTemplateView?.onTemplateModel(it)
                    }
                }

                // A failure only restores the normal view: the ApiException is discarded even when
                // it is non-null, and no toast is shown.
                override fun onFailure(t: ApiException?) {
                    iTemplateView?.showNormalView()
                }

                override fun onNetWorkError() {
                    iTemplateView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Identical to the loader above except for the endpoint. Because it reports through the same
    // onTemplateModel, the view itself must keep track of which list it asked for.
    override fun requestPassContentTemplateList(pageNo: Int, pageSize: Int) {
        ApiManager.getInstance().requestPassContentTemplateList(pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<TemplateModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    iTemplateView?.showNormalView()
                    t.data?.let {
                        iTemplateView?.onTemplateModel(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    iTemplateView?.showNormalView()
                }

                override fun onNetWorkError() {
                    iTemplateView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // The third list loader, again differing only in the endpoint. Its result also arrives at
    // onTemplateModel, so a response to an earlier request can arrive after a later one.
    override fun requestAuditContentTemplateList(pageNo: Int, pageSize: Int) {
        ApiManager.getInstance().requestAuditContentTemplateList(pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<TemplateModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    iTemplateView?.showNormalView()
                    t.data?.let {
                        iTemplateView?.onTemplateModel(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    iTemplateView?.showNormalView()
                }

                override fun onNetWorkError() {
                    iTemplateView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Sends the template ids as strings, in the list's order. Success only resets the view, and
    // the String payload is not read.
    override fun requestTemplateSort(ids: ArrayList<String>) {
        ApiManager.getInstance().requestTemplateSort(ids).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<String>>(){
               override fun onSubscribe(d: Disposable) {
                   addDispose(d)
               }

               override fun onSuccess(t: BaseResponse<String>) {
                   iTemplateView?.showNormalView()
               }

                override fun onFailure(t: ApiException?) {
                    iTemplateView?.showNormalView()
                }

                override fun onNetWorkError() {
                    iTemplateView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Only id is sent to the server. position is captured by the callback so that onDelSuccess can
    // tell the view which list position was deleted; for example, deleting id 42 shown at position
    // 3 reports onDelSuccess(3).
    override fun requestDeleteTemplate(id: Int, position: Int) {
        ApiManager.getInstance().requestDeleteTemplateByID(id).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object: ApiSubscriber<BaseResponse<String>>(){
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // This is the only success path in this class that does not call
                    // showNormalView.
                    iTemplateView?.onDelSuccess(position)
                }

                // A failed delete never calls onDelSuccess, so the view is not told about that
                // position.
                override fun onFailure(t: ApiException?) {
                    iTemplateView?.showNormalView()
                }

                override fun onNetWorkError() {
                    iTemplateView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

}

/*
 * Abstract presenter bound to IHomeView through MvpBasePresenter, declaring seven home-screen
 * requests that take no arguments and return nothing.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.base.MvpBasePresenter
import cn.dallator.app.mvp.view.IHomeView

public abstract class IHomePresenter : MvpBasePresenter<IHomeView>() {

    abstract fun requestHomeFlagTotal()

    abstract fun requestHomeSmsReplyNum()

    abstract fun requestHomeExistMyMsgs()

    abstract fun requestHomeBanner()

    abstract fun requestGetCountReport()

    abstract fun requestLoadMobiles()

    abstract fun requestUnReadMsg()
}

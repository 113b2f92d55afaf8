/*
 * Abstract presenter for ITemplateView declaring paged pass, audit and no-pass template lists,
 * deletion by id and position, and reordering by id list.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.base.MvpBasePresenter
import cn.dallator.app.mvp.view.ITemplateView

abstract class ITemplatePresenter : MvpBasePresenter<ITemplateView>() {

    abstract fun requestPassContentTemplateList(pageNo: Int, pageSize: Int)

    abstract fun requestAuditContentTemplateList(pageNo: Int, pageSize: Int)

    abstract fun requestNoPassContentTemplateList(pageNo: Int, pageSize: Int)

    abstract fun requestDeleteTemplate( id : Int, position: Int)

    abstract fun requestTemplateSort(ids: ArrayList<String>)
}

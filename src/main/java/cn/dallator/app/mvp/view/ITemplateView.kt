/*
 * View callbacks that deliver a loaded template model and the list position of a deleted entry.
 */
package cn.dallator.app.mvp.view

import cn.dallator.app.base.IBaseMvpView

import com.dalvovex.networkapi.api.model.TemplateModel

interface ITemplateView : IBaseMvpView {
    fun onTemplateModel(templateModel: TemplateModel)
    fun onDelSuccess(position: Int)
}

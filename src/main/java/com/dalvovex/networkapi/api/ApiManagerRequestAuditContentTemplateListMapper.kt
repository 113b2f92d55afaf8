/*
 * Puts a TemplateModel response into an Observable that emits it once, so a template result can
 * pass through a flatMap step unchanged.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.TemplateModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAuditContentTemplateListMapper : Function<BaseResponse<TemplateModel>, Observable<BaseResponse<TemplateModel>>> {
    override fun apply(t: BaseResponse<TemplateModel>): Observable<BaseResponse<TemplateModel>> {
        return Observable.just(t)
    }
}

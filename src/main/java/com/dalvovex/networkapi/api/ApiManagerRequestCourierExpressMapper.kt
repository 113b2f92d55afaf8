/*
 * Passes a ResonModel response through unchanged as the only item of an Observable, ready to be
 * returned from a flatMap lambda.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ResonModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestCourierExpressMapper : Function<BaseResponse<ResonModel>, Observable<BaseResponse<ResonModel>>> {
    override fun apply(t: BaseResponse<ResonModel>): Observable<BaseResponse<ResonModel>> {
        return Observable.just(t)
    }
}

/*
 * Wraps a ComnNuModel response in an Observable without inspecting or altering it, so it can sit
 * in a flatMap step.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ComnNuModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetComMapper : Function<BaseResponse<ComnNuModel>, Observable<BaseResponse<ComnNuModel>>> {
    override fun apply(t: BaseResponse<ComnNuModel>): Observable<BaseResponse<ComnNuModel>> {
        return Observable.just(t)
    }
}

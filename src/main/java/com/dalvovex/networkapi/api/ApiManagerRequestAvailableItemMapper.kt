/*
 * Emits a single CommonModel response once and completes, without checking or changing it.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAvailableItemMapper : Function<BaseResponse<CommonModel>, Observable<BaseResponse<CommonModel>>> {
    override fun apply(t: BaseResponse<CommonModel>): Observable<BaseResponse<CommonModel>> {
        // Returns a new Observable on each call.
        return Observable.just(t)
    }
}

/*
 * Passes a string response into the stream unchanged.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetTariffShowMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        // The value is captured now, but it is emitted only when something subscribes.
        return Observable.just(t)
    }
}

/*
 * Turns a string response into an Observable that emits it once and completes.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestCommonDataMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        return Observable.just(t)
    }
}

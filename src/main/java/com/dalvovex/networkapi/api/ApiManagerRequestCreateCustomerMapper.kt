package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Passes the response through unchanged; behaves exactly like the update mapper.
 */
object ApiManagerRequestCreateCustomerMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        return Observable.just(t)
    }
}

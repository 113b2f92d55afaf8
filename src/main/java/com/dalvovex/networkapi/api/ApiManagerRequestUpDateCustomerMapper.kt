package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Same as the create mapper: the response is re-emitted once, unchanged.
 */
object ApiManagerRequestUpDateCustomerMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        return Observable.just(t)
    }
}

/*
 * Identity step for a string response: the input becomes the only item of an Observable.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAllMarkMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        return Observable.just(t)
    }
}

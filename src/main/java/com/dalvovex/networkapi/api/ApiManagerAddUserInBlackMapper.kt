/*
 * Hands a string-typed BaseResponse back as a one-item Observable, matching the shape flatMap
 * expects.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerAddUserInBlackMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        // Emits t once, then completes.
        return Observable.just(t)
    }
}

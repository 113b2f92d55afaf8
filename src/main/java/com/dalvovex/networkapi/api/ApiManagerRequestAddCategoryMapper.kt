/*
 * Forwards a string response as a single emission and leaves its contents as they are.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAddCategoryMapper : Function<BaseResponse<String>, Observable<BaseResponse<String>>> {
    override fun apply(t: BaseResponse<String>): Observable<BaseResponse<String>> {
        return Observable.just(t)
    }
}

/*
 * Re-emits a LoginModel response unchanged as one Observable item; none of its fields are read or
 * stored here.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.LoginModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAuthLoginMapper : Function<BaseResponse<LoginModel>, Observable<BaseResponse<LoginModel>>> {
    override fun apply(t: BaseResponse<LoginModel>): Observable<BaseResponse<LoginModel>> {
        return Observable.just(t)
    }
}

/*
 * Wraps an AuthenticationInfoModel response as a single-item Observable; because just() holds the
 * same object, subscribers see any later changes to it.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AuthenticationInfoModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestAuthenticationMapper: Function<BaseResponse<AuthenticationInfoModel>, Observable<BaseResponse<AuthenticationInfoModel>>> {
    override fun apply(t: BaseResponse<AuthenticationInfoModel>): Observable<BaseResponse<AuthenticationInfoModel>> {
        return Observable.just(t)
    }
}

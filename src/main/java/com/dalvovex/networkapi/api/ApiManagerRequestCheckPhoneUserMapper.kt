/*
 * Wraps a UserPhoneStatusModel response in a single-emission Observable; no status in it is
 * checked here, so the caller decides what it means.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestCheckPhoneUserMapper : Function<BaseResponse<UserPhoneStatusModel>, Observable<BaseResponse<UserPhoneStatusModel>>> {
    override fun apply(t: BaseResponse<UserPhoneStatusModel>): Observable<BaseResponse<UserPhoneStatusModel>> {
        return Observable.just(t)
    }
}

/*
 * Emits the UserMobileInfoModel response exactly once and untouched; nothing in it is read here,
 * so subscribers get it whatever it holds.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserMobileInfoModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetUserInfoByMobileMapper : Function<BaseResponse<UserMobileInfoModel>, Observable<BaseResponse<UserMobileInfoModel>>> {
    override fun apply(t: BaseResponse<UserMobileInfoModel>): Observable<BaseResponse<UserMobileInfoModel>> {
        return Observable.just(t)
    }
}

/*
 * Wraps a UserDataSunName response in Observable.just, making a pass-through step for a flatMap
 * chain.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserDataSunName

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetUserRnameMapper : Function<BaseResponse<UserDataSunName>, Observable<BaseResponse<UserDataSunName>>> {
    override fun apply(t: BaseResponse<UserDataSunName>): Observable<BaseResponse<UserDataSunName>> {
        // Each call builds a new Observable.
        return Observable.just(t)
    }
}

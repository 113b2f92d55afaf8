/*
 * Turns a VersionModel response into an Observable that emits it once and completes; nothing in
 * its contents is checked here.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.VersionModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetNewVersionMapper: Function<BaseResponse<VersionModel>, Observable<BaseResponse<VersionModel>>> {
    override fun apply(t: BaseResponse<VersionModel>): Observable<BaseResponse<VersionModel>> {
        return Observable.just(t)
    }
}

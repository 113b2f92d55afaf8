/*
 * Has the same input and output types as the black-list query mapper: it wraps the
 * BlackListQueryModel response in Observable.just and changes nothing.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BlackListQueryModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestBlackListSearchMapper : Function<BaseResponse<BlackListQueryModel>, Observable<BaseResponse<BlackListQueryModel>>> {
    override fun apply(t: BaseResponse<BlackListQueryModel>): Observable<BaseResponse<BlackListQueryModel>> {
        return Observable.just(t)
    }
}

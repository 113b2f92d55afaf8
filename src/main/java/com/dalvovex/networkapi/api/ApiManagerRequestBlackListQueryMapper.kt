/*
 * Hands a BlackListQueryModel response on unchanged as a one-item Observable; its types and body
 * match the search mapper's, yet it is a separate object.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BlackListQueryModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestBlackListQueryMapper : Function<BaseResponse<BlackListQueryModel>, Observable<BaseResponse<BlackListQueryModel>>> {
    override fun apply(t: BaseResponse<BlackListQueryModel>): Observable<BaseResponse<BlackListQueryModel>> {
        return Observable.just(t)
    }
}

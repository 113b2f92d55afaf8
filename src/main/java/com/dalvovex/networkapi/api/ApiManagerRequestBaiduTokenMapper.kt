/*
 * Takes a bare BaiduCommonModel, with no BaseResponse wrapper, and emits it once in an Observable.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.model.BaiduCommonModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestBaiduTokenMapper : Function<BaiduCommonModel, Observable<BaiduCommonModel>> {
    override fun apply(t: BaiduCommonModel): Observable<BaiduCommonModel> {
        return Observable.just(t)
    }
}

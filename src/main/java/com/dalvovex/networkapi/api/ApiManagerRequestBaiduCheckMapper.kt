/*
 * Unlike the BaseResponse mappers, this takes a bare BaiduCheckModel and re-emits it once,
 * unchanged.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.model.BaiduCheckModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerRequestBaiduCheckMapper : Function<BaiduCheckModel, Observable<BaiduCheckModel>> {
    override fun apply(t: BaiduCheckModel): Observable<BaiduCheckModel> {
        return Observable.just(t)
    }
}

/*
 * Re-emits a response holding a SortBean list as it is; the list is neither filtered, sorted nor
 * copied, so downstream code sees the same instance.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SortBean

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object ApiManagerGetExpressListDataMapper : Function<BaseResponse<ArrayList<SortBean>>, Observable<BaseResponse<ArrayList<SortBean>>>> {
    override fun apply(t: BaseResponse<ArrayList<SortBean>>): Observable<BaseResponse<ArrayList<SortBean>>> {
        return Observable.just(t)
    }
}

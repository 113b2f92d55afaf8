/*
 * Passes a response holding a list of CommonModel into the stream as one item; the list is emitted
 * whole, not item by item.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object ApiManagerRequestAvailableListMapper : Function<BaseResponse<ArrayList<CommonModel>>, Observable<BaseResponse<ArrayList<CommonModel>>>> {
    override fun apply(t: BaseResponse<ArrayList<CommonModel>>): Observable<BaseResponse<ArrayList<CommonModel>>> {
        return Observable.just(t)
    }
}

/*
 * Re-emits a response carrying a BillDetailModel list as one Observable item; the whole list
 * travels together, and an empty list is passed on like any other.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BillDetailModel

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object ApiManagerRequestBillListQueryMapper : Function<BaseResponse<ArrayList<BillDetailModel>>, Observable<BaseResponse<ArrayList<BillDetailModel>>>> {
    override fun apply(t: BaseResponse<ArrayList<BillDetailModel>>): Observable<BaseResponse<ArrayList<BillDetailModel>>> {
        return Observable.just(t)
    }
}

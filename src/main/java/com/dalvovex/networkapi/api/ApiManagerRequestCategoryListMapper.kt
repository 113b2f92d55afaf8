/*
 * Emits a response holding a list of Template as a single item; the list is neither copied nor
 * reordered before subscribers get it.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Template

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object ApiManagerRequestCategoryListMapper : Function<BaseResponse<ArrayList<Template>>, Observable<BaseResponse<ArrayList<Template>>>> {
    override fun apply(t: BaseResponse<ArrayList<Template>>): Observable<BaseResponse<ArrayList<Template>>> {
        return Observable.just(t)
    }
}

/*
 * Lifts a UserShowAuthTextModel response into a single-item Observable, so a flatMap-style step
 * can return it unchanged.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserShowAuthTextModel

import io.reactivex.Observable
import io.reactivex.functions.Function

object ApiManagerGetUserAuthShowTextMapper : Function<BaseResponse<UserShowAuthTextModel>, Observable<BaseResponse<UserShowAuthTextModel>>> {
    override fun apply(t: BaseResponse<UserShowAuthTextModel>): Observable<BaseResponse<UserShowAuthTextModel>> {
        // Completes right after the one item.
        return Observable.just(t)
    }
}

package com.dalvovex.networkapi.api.apiutils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulersUtil {

    /**
     * Runs the request on the io scheduler and delivers its answer on the main thread, so
     * subscribers may touch views.
     */
    @JvmStatic
    fun <T> applyApiSchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}

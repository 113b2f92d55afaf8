package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.google.gson.JsonParseException
import java.io.IOException
import retrofit2.HttpException

/**
 * The Observer every screen subscribes to a request with. A subclass implements onSubscribe (to
 * keep the Disposable), onSuccess and onFailure, and may override onNetWorkError (a toast asking
 * to check the network) and onNext (to take the raw answer itself; onSuccess is then not called).
 *
 * - An envelope answer goes to onSuccess whatever its code: the screens check `isSuccess` / `data`
 *   and show the server's msg themselves (a refused login or a wrong code arrives with data null).
 *   Only code 401 (token missing or refused) is taken out: it asks for a new login
 *   (NeedLoginEvent, posted once) and calls onFailure(ApiException(401, msg)).
 * - Answers that are not envelopes (the Baidu token and OCR calls) go to onSuccess as they are.
 * - No connection, a timeout or an interrupted transfer calls onNetWorkError(); by default that is
 *   onFailure(ApiException(NETWORK_ERROR, ...)).
 * - An HTTP error status calls onFailure with that status as the code (401 also asks for a login);
 *   an answer that can't be read calls onFailure(ApiException(PARSE_ERROR, ...)).
 */
abstract class ApiSubscriber<T> : ApiCallbacks<T, ApiException>() {

    override fun onNext(t: T) {
        if (t is BaseResponse<*> && t.code == BaseResponse.TOKEN_INVALID) {
            ApiManager.onTokenRefused()
            onFailure(ApiException(t.code, t.msg ?: MSG_LOGIN))
            return
        }
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        when (e) {
            is IOException -> onNetWorkError()
            is HttpException -> {
                if (e.code() == BaseResponse.TOKEN_INVALID) {
                    ApiManager.onTokenRefused()
                }
                onFailure(ApiException(e.code(), e.message() ?: ""))
            }
            is JsonParseException -> onFailure(ApiException(PARSE_ERROR, e.message ?: MSG_PARSE))
            is ApiException -> onFailure(e)
            else -> onFailure(ApiException(UNKNOWN_ERROR, e.message ?: e.toString()))
        }
    }

    override fun onComplete() {
    }

    /**
     * No network, a timeout or a broken transfer. Screens that show their own hint override it.
     */
    open fun onNetWorkError() {
        onFailure(ApiException(NETWORK_ERROR, MSG_NETWORK))
    }

    companion object {
        /** No connection, a timeout or a broken transfer. */
        const val NETWORK_ERROR = -1
        /** The answer could not be read. */
        const val PARSE_ERROR = -2
        /** Anything else that ended the request. */
        const val UNKNOWN_ERROR = -3

        private const val MSG_NETWORK = "网络连接失败，请检查网络"
        private const val MSG_PARSE = "数据解析错误"
        private const val MSG_LOGIN = "登录已失效，请重新登录"
    }
}

package com.dalvovex.networkapi.api.base

/**
 * The envelope of every answer from the app's backend: {"code": int, "msg": String?, "data": T?},
 * plus errorCode, the code as text ("0" when the request was carried out). code 200 is success,
 * 401 means the token is missing or refused (log in again), any other code is a server-side error
 * whose msg the screens show. Filled by Gson, which sets the fields directly.
 *
 * Covariant in T, so a screen may subscribe with a nullable payload type, e.g.
 * `ApiSubscriber<BaseResponse<String?>>` for an `Observable<BaseResponse<String>>`.
 */
data class BaseResponse<out T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
    val errorCode: String? = null
) {
    /**
     * True for code 200. Callers read it both as `t.isSuccess` and as `t.isSuccess()`.
     */
    val isSuccess: Boolean
        @JvmName("isSuccessProperty")
        get() = code == SUCCESS

    fun isSuccess(): Boolean = code == SUCCESS

    companion object {
        const val SUCCESS = 200
        const val TOKEN_INVALID = 401
    }
}

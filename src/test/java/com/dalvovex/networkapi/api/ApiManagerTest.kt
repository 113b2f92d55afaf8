/*
 * Runs ApiManager requests end to end against BackendStandIn and collects each outcome in a small
 * ApiSubscriber. call() applies the app's API schedulers, subscribes, and waits through
 * AppHost.idleUntil until a success or a failure has arrived. One test covers a signed request and
 * a server refusal that comes back inside a normal response. The other covers a rejected token:
 * two 401 failures, but only one NeedLoginEvent.
 */
package com.dalvovex.networkapi.api

import cn.dallator.app.AppHost
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.event.NeedLoginEvent
import com.dalvovex.standin.BackendStandIn
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ApiManager through its real client (interceptor: headers and signature) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {

    /**
     * Holds whichever of success or failure arrives. onSubscribe keeps no Disposable, so nothing
     * cancels the request.
     */
    private class Result<T> : ApiSubscriber<T>() {
        var success: T? = null
        var failure: ApiException? = null
        override fun onSubscribe(d: Disposable) {}
        override fun onSuccess(t: T) { success = t }
        override fun onFailure(t: ApiException) { failure = t }
    }

    private fun <T> call(request: Observable<T>): Result<T> {
        val result = Result<T>()
        request.compose(SchedulersUtil.applyApiSchedulers()).subscribe(result)
        // If neither callback fires within the limit of 10.0, both fields stay null and the
        // caller's !! throws.
        AppHost.idleUntil(10.0) { result.success != null || result.failure != null }
        return result
    }

    @Test
    fun signedRequestsSucceedAndServerErrorsComeBackWithTheirMessage() {
        AppHost.startBackend()
        // The device UUID is set from the application before the first request is sent.
        ApiManager.instance.setUUID(RuntimeEnvironment.getApplication())
        val api = ApiManager.getInstance()
        val phone = "13800000301"

        // accepted only with the interceptor's nonce, timestamp and HmacSHA256 signature
        val sent = call(api.requestSendRegVerCode(phone)).success!!
        assertEquals(200, sent.code)
        // BackendStandIn recorded an SMS code for this phone, which shows the request reached it.
        assertNotNull(BackendStandIn.lastSmsCode(phone))

        // A wrong code still arrives through onSuccess: the refusal is carried as isSuccess false
        // with a non-empty msg, not as an ApiException.
        val wrongCode = call(api.requestRegAccountVerCode(phone, "abc12345", "00000")).success!!
        assertFalse(wrongCode.isSuccess)
        assertFalse(wrongCode.msg.isNullOrEmpty())
    }

    class Events {
        var needLogin = 0
        @Subscribe fun on(event: NeedLoginEvent) { needLogin++ }
    }

    @Test
    fun aRefusedTokenFailsWith401AndAsksForANewLoginOnce() {
        AppHost.startBackend()
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            ApiManager.setAccessToken("not-a-token")
            val first = call(ApiManager.getInstance().requestUserInfo())
            val second = call(ApiManager.getInstance().requestUserInfo())
            assertEquals(401, first.failure!!.errCode)
            assertEquals(401, second.failure!!.errCode)
            // Both refused calls fail with 401, but the need-login event is posted once, not once
            // per refusal.
            assertEquals(1, events.needLogin)

            // Signing in again replaces the refused token, so the same request then succeeds.
            AppHost.signIn("13800000302")
            val info = call(ApiManager.getInstance().requestUserInfo()).success as BaseResponse<*>
            assertTrue(info.isSuccess)
        } finally {
            // Unregistering in finally keeps this subscriber from receiving events in later tests,
            // even when an assertion above fails.
            EventBus.getDefault().unregister(events)
        }
    }
}

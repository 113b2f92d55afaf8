/*
 * Refreshes the send adapter and calls getPhoneCount on the main dispatcher, callable from any
 * coroutine.
 */
package cn.dallator.app.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendSMSNewActivity.refreshAfterInsert() {
    withContext(Dispatchers.Main) {
        sendAdapter?.notifyDataSetChanged()
        getPhoneCount()
    }
}

/*
 * Redraws the send list, recounts its numbers and refreshes the top code.
 */
package cn.dallator.app.activities

suspend fun SendSMSNewActivity.refreshSendList() {
    sendAdapter?.notifyDataSetChanged()
    getPhoneCount()
    updateTopCode()
}

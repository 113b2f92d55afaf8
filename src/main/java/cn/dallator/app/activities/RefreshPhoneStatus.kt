/*
 * Redraws the send list and recounts its numbers, leaving the top code unchanged.
 */
package cn.dallator.app.activities

suspend fun SendSMSNewActivity.refreshPhoneStatus() {
    sendAdapter?.notifyDataSetChanged()
    getPhoneCount()
}

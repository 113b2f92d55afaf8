/*
 * Copies each reported status kind from a UserPhoneStatusModel onto the activity's SMS entries
 * with the same phone number, then has the activity refresh its phone status.
 */
package cn.dallator.app.activities

import com.dalvovex.networkapi.api.model.UserPhoneStatusModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserPhoneStatusUpdater(private val activity: SendSMSNewActivity, private val userPhoneStatusModel: UserPhoneStatusModel) {

    fun update() {
        val userStatuses = userPhoneStatusModel.mobiles
        // Null or empty mobiles skips both the copy and the refresh.
        if (!userStatuses.isNullOrEmpty()) {
            // Copy the reported kind onto every SMS entry with the same phone number
            userStatuses.forEach { userStatus ->
                activity.sendSMSModels.forEach { item ->
                    if (item.phone == userStatus.mobile) {
                        // If a number appears twice in mobiles, the later kind is the one kept.
                        item.kind = userStatus.kind
                    }
                }
            }
            // The refresh always runs on the Main dispatcher, whatever thread called update.
            GlobalScope.launch(Dispatchers.Main) {
                activity.refreshPhoneStatus()
            }
        }
    }
}

/*
 * Restores a stored draft into SendSMSNewActivity's send list, copying each saved entry's fields.
 * It also re-syncs the numbering counter, so codes assigned afterwards continue from the restored
 * ones. The list is refreshed once on the main thread at the end.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.NumSettingUtils
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.networkapi.api.model.StoreSms

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun SendSMSNewActivity.insertStoredSms(storeSms: StoreSms) {
    // Walking the draft backwards while inserting at index 0 keeps its order: A, B, C are added as
    // C, B, A and end up A, B, C.
    for (phone in storeSms.draftDetailList.reversed()) {
        if (phone.mobile.isNullOrEmpty()){
            continue
        }
        // Repeats are only counted here, never rejected, unlike insertPhones with duplicate
        // removal on.
        if (NumSettingUtils.getInstance().repeatMap[phone.mobile] == null) {
            NumSettingUtils.getInstance().repeatMap[phone.mobile] = 1
        } else {
            NumSettingUtils.getInstance().repeatMap[phone.mobile] =
                NumSettingUtils.getInstance().repeatMap[phone.mobile]?.plus(1) ?: 1
        }
        this.sendSMSModels.add(0, SendSMSModel().apply {
            // Null or empty saved text becomes an empty string.
            code = if (phone.code.isNullOrEmpty()) "" else phone.code
            this.phone = phone.mobile
            name = if (phone.name.isNullOrEmpty()) "" else phone.name
            honorificTitle = if (phone.honorificTitle.isNullOrEmpty()) "" else phone.honorificTitle
            shortName = if (phone.shortName.isNullOrEmpty()) "" else phone.shortName
            surname = if (phone.surname.isNullOrEmpty()) "" else phone.surname
            kind = phone.kind
            contactId = phone.contactId

            if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                if (!code.isNullOrEmpty() && StringUtils.stringIsPositiveInteger(code)) {
                    codeTemp = code.toInt()
                } else {
                    codeTemp = codeNumber
                }
                // A stored positive-integer code such as "8" sets the counter to 9; any other code
                // reuses the counter and advances it.
                codeNumber = codeTemp + 1
            }else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                if (!code.isNullOrEmpty() && code.contains("-")) {
                    val split = code.split("-")
                    if (split.isNotEmpty() && split.size == 2){
                        // Takes the number after the dash, so "07-12" sets codeNumber to 13.
                        codeTemp = code.split("-")[1].toInt()
                    }
                } else {
                    codeTemp = codeNumber
                }
                codeNumber = codeTemp + 1
            }
        })
    }
    GlobalScope.launch(Dispatchers.Main) {
        refreshSendList()
    }
}

/*
 * Turns a batch of phone numbers into send-list entries for SendSMSNewActivity, checking the size
 * cap, duplicates and validity before each insert. Each entry is filled from the application's
 * known mobiles or, failing that, the device contacts. It then gets a code according to the
 * NumSettingUtils numbering type. New entries go to the front of sendSMSModels, with updateTopCode
 * after each one, and one refreshAfterInsert runs on the main thread once the loop ends.
 */
package cn.dallator.app.activities

import cn.dallator.app.YLBApplication
import cn.dallator.app.utils.NumSettingUtils
import cn.dallator.app.utils.PhoneNumberFroMobile
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.SoundPoolHelper
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.SendSMSModel

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Must run in a coroutine, since the contact lookup suspends; isShowToast controls only the
 * per-number toast.
 */
suspend fun SendSMSNewActivity.insertPhones(phones: MutableList<String>, isShowToast: Boolean) {
    for (phone in phones) {
        // The send list holds at most 200 numbers
        if (sendSMSModels.size == 200) {
            // Toasts and dialogs are posted to the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                insertLimitToast()
            }
            // This is a break, not a continue: reaching the cap drops this number and every later
            // one in the batch.
            break
        }

        var hasRepeat = false

        val removeDuplicate =
            SharedPreferencesUtils.getInstance().getValue("remove_duplicate", 3) as Boolean
        // With removal on, a repeat number ends the whole batch; with it off, the number is
        // counted and flagged through hasRepeat, so a third insert of the same number leaves a
        // count of 3.
        if (removeDuplicate) {
            // 跳出当前循环
            if (NumSettingUtils.getInstance().repeatMap[phone] != null) {
                SoundPoolHelper.getInstance()
                    .playAssets("duplicate_number.mp3", 0, 0, 1f)
                GlobalScope.launch(Dispatchers.Main) {
                    insertDuplicateToast()
                }
                break
            }
            NumSettingUtils.getInstance().repeatMap[phone] = 1
        } else {
            if (NumSettingUtils.getInstance().repeatMap[phone] == null) {
                NumSettingUtils.getInstance().repeatMap[phone] = 1
            } else{
                NumSettingUtils.getInstance().repeatMap[phone] =
                    NumSettingUtils.getInstance().repeatMap[phone]?.plus(1) ?: 1
                hasRepeat = true
            }
        }

        // An invalid number also ends the batch rather than being skipped.
        if (!StringUtils.isPhoneNumberValid(phone)) {
            break
        }
        if (isShowToast) {
            GlobalScope.launch(Dispatchers.Main) {
                insertPhoneToast(phone)
            }
        }

        val item =
            SendSMSModel().apply {
                this.phone = phone
                this.hasRepeat = hasRepeat

                // Kind 1 is the default; a known mobile overrides it with its own kind and name
                // fields, and a device-contact match sets kind 3 and the name.
                kind = 1
                val model = YLBApplication.getInstance()?.getMobile(phone)
                if (model != null) {
                    kind = model.kind
                    name = model.name.toString()
                    honorificTitle = model.honorificTitle.toString()
                    shortName = model.shortName.toString()
                    surname = model.surname.toString()
                    contactId = model.contactId
                } else {
                    // The device contacts are scanned off the main thread; the list changes on it.
                    val phoneContact = withContext(Dispatchers.IO) { PhoneNumberFroMobile.getPhoneNumberFromMobile(phone) }
                    if (phoneContact != null && phoneContact.isNotNullOrEmpty()) {
                        kind = 3
                        this.name = phoneContact.name // 手机通讯录中有
                    }
                }
                if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                    // Takes the running counter and advances it, so codeNumber 5 gives code "5"
                    // and leaves codeNumber at 6.
                    this.codeTemp = codeNumber
                    codeNumber += 1
                    code = codeTemp.toString()
                } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                    this.codeTemp = codeNumber
                    codeNumber += 1
                    val instance = Calendar.getInstance()
                    val day = instance.get(Calendar.DAY_OF_MONTH)
                    var replace: String = if (day < 10) {
                        "0${day}"
                    } else {
                        "$day"
                    }
                    // The day of the month is zero-padded, then the counter follows, wrapped once
                    // it passes maxCode: day 7, maxCode 100 and counter 101 give "07-2".
                    code = replace + "-" + if (codeTemp <= maxCode) {
                        "${codeTemp}"
                    } else {
                        "${codeTemp + 1 - maxCode}"
                    }
                } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
                    val instance = Calendar.getInstance()
                    val day = instance.get(Calendar.DAY_OF_MONTH)
                    var replace: String = if (day < 10) {
                        "0${day}"
                    } else {
                        "$day"
                    }
                    // Joins the day to the number's last four digits, so day 15 and a number
                    // ending 5678 give "15-5678".
                    code = replace + "-" + phone.subSequence(phone.length - 4, phone.length)
                } else {
                    code = codeText
                }
            }
        // Index 0 puts the newest number on top of the list.
        this.sendSMSModels.add(0, item)
        updateTopCode()
    }
    // Runs even when the loop broke early, so numbers inserted before the break are still shown.
    GlobalScope.launch(Dispatchers.Main) {
        refreshAfterInsert()
    }
}

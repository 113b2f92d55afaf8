/*
 * Looks up a phone number in the device contacts and returns the first matching name and number.
 * Rows are sorted by display name and scanned until a number passed through
 * StringUtils.replaceAllSpace and trimmed equals the trimmed input. If nothing matches, an empty
 * PhoneContact is returned.
 */
package cn.dallator.app.utils

import android.provider.ContactsContract
import android.util.Log
import cn.dallator.app.YLBApplication
import cn.dallator.app.model.PhoneContact

/**
 * 通过电话读取手机通讯录
 */
object PhoneNumberFroMobile {

    private val phoneContactPamers = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1)
    private val phoneID_Contact = 3
    private val name_Contact = 1
    private val num_Contact = 2
    /**
     * Indices follow the order of phoneContactPamers: 0 is the contact id, 1 the display name and
     * 2 the number.
     */
    private val contactID_Contact = 0

    fun getPhoneNumberFromMobile(phone: String): PhoneContact {
        val phoneContact = PhoneContact()
        val context = YLBApplication.getInstance()

        var phoneCursor = context?.contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneContactPamers, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC")

        while (phoneCursor!!.moveToNext()) {
            var name = phoneCursor.getString(name_Contact)
            var contactNum = phoneCursor.getString(num_Contact)
            Log.i("PhoneNumberFroMobile", "getPhoneNumberFromMobile: checking contact")

            val num = StringUtils.replaceAllSpace(contactNum)

            if (num.trim().toString() == phone.trim().toString()) {
                Log.i("PhoneNumberFroMobile", "getPhoneNumberFromMobile: " + phone + " == " + num)
                phoneContact.mobile = num
                phoneContact.name = name
                // Stopping at the first match means that a number shared by several contacts gets
                // the name that comes first in the sort.
                break
            }

        }
        phoneCursor.close()
        return phoneContact
    }

}

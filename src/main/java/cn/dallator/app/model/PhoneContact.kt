package cn.dallator.app.model

/**
 * A number found in the device's contacts, with the contact's display name. Both stay empty when
 * the number is not in the contacts.
 */
class PhoneContact {
    var name: String = ""
    var mobile: String = ""

    /**
     * True when a contact was found, i.e. the number is set.
     */
    fun isNotNullOrEmpty(): Boolean = mobile.isNotEmpty()
}

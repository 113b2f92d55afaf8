package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * A number the account already knows (sendPage/getUserAllMobileKind, getContactsByGroupName):
 * a blacklisted number or a customer, with the name parts the send templates fill in. kind is the
 * number's kind as SendSMSModel keeps it; contactId is 0 for a number that is not a customer.
 */
class UserBlackAndContactModel : BaseModel() {
    var mobile: String? = null
    var kind: Int = -1
    var contactId: Int = 0
    var name: String? = null
    var honorificTitle: String? = null
    var shortName: String? = null
    var surname: String? = null
}

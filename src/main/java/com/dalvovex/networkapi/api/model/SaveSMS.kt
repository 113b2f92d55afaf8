/*
 * Carries one SMS request's fields.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class SaveSMS(
    val codes: String,
    val kinds: String,
    val noticeType :Int,
    val mobiles: String,
    var scheduleTime: Long,
    val templateName: String,
    val templateContent: String,
    val templateId: Int
) : BaseModel() {
    /**
     * Declared in the body, so equals, copy and toString skip it; starts at 0.
     */
    var source = 0
        private set
}

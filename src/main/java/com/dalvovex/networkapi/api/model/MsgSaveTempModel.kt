/*
 * Bundles a message template with its list of draft entries and a schedule time that callers may
 * change.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class MsgSaveTempModel(
    val noticeType: Int,
    val draftDetailList: ArrayList<MsgSaveModel>,
    var scheduleTime: Long,
    val templateContent: String,
    val templateName: String,
    val templateId: Int
): BaseModel() {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and only this class can change
     * it from 0.
     */
    var source = 0
        private set
}

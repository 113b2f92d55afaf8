/*
 * Immutable holder of one draft entry; as a plain class, not a data class, it compares by
 * identity.
 */
package com.dalvovex.networkapi.api.model

class MsgSaveModel (val code:String,val name:String,val kind:Int,val contactId:Int,
                         val mobile:String,val honorificTitle:String,val shortName:String,val surname:String)

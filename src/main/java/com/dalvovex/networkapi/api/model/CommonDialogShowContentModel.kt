/*
 * Holds a boolean state with content and title text, all mutable; as a plain class rather than a
 * data class, it compares by identity.
 */
package com.dalvovex.networkapi.api.model

class CommonDialogShowContentModel (var state:Boolean, var content:String, var title:String)

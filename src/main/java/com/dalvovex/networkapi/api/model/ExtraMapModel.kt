/*
 * Holds two required, read-only strings, pushTargetPage and url.
 */
package com.dalvovex.networkapi.api.model

data class ExtraMapModel(
    val pushTargetPage: String,
    val url: String)

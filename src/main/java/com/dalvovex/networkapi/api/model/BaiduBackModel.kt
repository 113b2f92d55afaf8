/*
 * One item of BaiduCheckModel's words_result list, carrying its text as words.
 */
package com.dalvovex.networkapi.api.model

data class BaiduBackModel(val words:String)

/*
 * Holds a nullable words_result list of BaiduBackModel items and a nullable error_msg.
 */
package com.dalvovex.networkapi.api.model

import java.util.ArrayList

data class BaiduCheckModel (val words_result:ArrayList<BaiduBackModel>?, val error_msg:String?)

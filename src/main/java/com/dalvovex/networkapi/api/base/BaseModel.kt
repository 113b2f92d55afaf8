/*
 * Empty Serializable base that the model classes extend, making them serializable.
 */
package com.dalvovex.networkapi.api.base

import java.io.Serializable

open class BaseModel : Serializable {

}

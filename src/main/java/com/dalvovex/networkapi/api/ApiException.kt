/*
 * Unchecked exception that carries an integer error code alongside its message.
 */
package com.dalvovex.networkapi.api

class ApiException(var errCode: Int, msg: String) : RuntimeException(msg)

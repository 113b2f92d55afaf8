/*
 * Callback with one Boolean, isReg, telling the listener which flow applies.
 */
package cn.dallator.app.interfaces

interface RegOrFindPwdListener {
    fun regOrPwd(isReg : Boolean)
}

/*
 * Single no-argument callback method for a listener to implement.
 */
package cn.dallator.app.interfaces

interface VipToProtocolListener {
    fun vipToProtocol()
}

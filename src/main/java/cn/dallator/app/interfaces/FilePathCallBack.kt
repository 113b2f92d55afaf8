/*
 * Single-method callback that hands a file path string to its listener.
 */
package cn.dallator.app.interfaces

interface FilePathCallBack {
    fun result(filePath: String)
}

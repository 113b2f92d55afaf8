/*
 * Formats a phone number into 3-4-4 digit groups as it is typed, pasted or deleted.
 * beforeTextChanged and onTextChanged store the text length before and after each edit, and
 * afterTextChanged compares them to add or drop a space. The edits afterTextChanged makes re-enter
 * all three callbacks.
 */
package cn.dallator.app.interfaces

import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import cn.dallator.app.YLBApplication
import cn.dallator.app.utils.SoundPoolHelper

class PhoneFormatTextWatcher : TextWatcher {
    private var curLength : Int = 0
    private var oldLength : Int = 0
    /**
     * Guards only the paste formatting: the nested afterTextChanged calls return at once, but the
     * nested length updates still run, which leaves curLength at 13.
     */
    private var isInsertingSpaces : Boolean = false

    override fun afterTextChanged(editable: Editable) {
        if (isInsertingSpaces) return
        if (curLength > oldLength) {//这里要做的就是监听输入
            // Typing the 4th character of "1381" gives oldLength 3, so the space lands before the
            // new digit: "138 1". The re-entered call cues that digit, so this one ends here.
            if (curLength == 4 || curLength == 9) {//原理是在3和7后面插入空格
                editable.insert(oldLength, " ")//原理是在3和7后面插入空格
                return
            }
            // A paste of "13812345678" becomes "138 1234 5678"; index 8 already counts the first
            // inserted space.
            if (!editable.toString().contains(" ") && editable.length == 11) {
                isInsertingSpaces = true
                editable.insert(3, " ")//插入空格
                editable.insert(8, " ")//插入空格
                isInsertingSpaces = false
            }
            // Typing "5" cues the asset "5.mp3"; a space as the last character gets no sound.
            if (YLBApplication.getInstance()?.isPlaySound()!! && editable[editable.length - 1].toString() != " ") {
                Log.i("inff",  "afterTextChanged: " + editable[editable.length - 1].toString())
                SoundPoolHelper.getInstance().playAssets("" + editable[editable.length - 1].toString() + ".mp3",1,0,1f)
            }
        } else {//这里是删除
            // Deleting "1" from "138 1" drops the length from 5 to 4 and leaves "138 ", so the
            // trailing space is removed too.
            if (oldLength == 5 || oldLength == 10) {//删除时去掉末尾留下的空格
                editable.delete(curLength - 1, curLength)
            }
        }
        if (curLength == 13) {
            singlecallback?.onSingleCallback(0,0)
        }
    }
    var isPlaySound : Boolean = false
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        curLength = s.length
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        oldLength = s.length

    }


    @JvmField var singlecallback : SingleCallback<Int, Int>? = null
    fun setSinglecallback(callback: SingleCallback<Int, Int>?) { singlecallback = callback }
}

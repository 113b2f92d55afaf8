/*
 * An EditText set up for phone-number entry. It allows at most 13 characters of digits and spaces
 * on one line and attaches a PhoneFormatTextWatcher. Callers can pass a callback through to that
 * watcher and can read the number back with the spaces removed, either through getInputText or the
 * inputText property.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import cn.dallator.app.interfaces.PhoneFormatTextWatcher
import cn.dallator.app.interfaces.SingleCallback

class CustomEditText : AppCompatEditText {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private var phoneformattextwatcher: PhoneFormatTextWatcher? = null

    private fun initView() {
        //最大输入13个字符，因为有两个空格
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        inputType = InputType.TYPE_CLASS_PHONE
        // Only digits and the space character can be typed.
        keyListener = DigitsKeyListener.getInstance("0123456789 ")
        maxLines = 1
        //手机号格式化设置
        phoneformattextwatcher = PhoneFormatTextWatcher()
        addTextChangedListener(phoneformattextwatcher)
    }

    fun setSingleCallback(singleCallback: SingleCallback<Int, Int>){
        // Does nothing if the watcher is null; initView always sets it in every constructor.
        phoneformattextwatcher?.setSinglecallback(singleCallback)
    }

    fun setText(text: String) {
        super.setText(text)
    }

     fun getInputText(): String {
        // Removes every space, so "138 0013 8000" becomes "13800138000".
        val trim = text.toString().replace(" ", "").trim()
        return trim
    }
    /**
     * The property's default JVM getter name would be getInputText, clashing with the function
     * above, so Java sees it as inputTextOf.
     */
    @get:JvmName("inputTextOf") val inputText: String get() = getInputText()

}

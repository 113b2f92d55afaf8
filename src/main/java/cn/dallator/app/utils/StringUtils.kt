/*
 * Stateless helpers for validating, extracting and reformatting strings for display: regex checks
 * for phone numbers, passwords and e-mail, digit-run extraction, number, date and address
 * formatting, clipboard copying, server-message toasts, and replacement of [iconN] placeholders
 * with coloured HTML or image spans. Each method works only on its arguments, apart from reading
 * the application instance, the device build fields and the current clock. The two placeholder
 * methods rely on each placeholder being exactly seven characters long, which only holds for a
 * single-digit N.
 */
package cn.dallator.app.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.YLBApplication

import com.baidu.aip.asrwakeup3.core.IdentifyResult
import com.dalvovex.networkapi.api.apiutils.GsonUtils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object StringUtils {



    /**
     * 判断手机号码
     *
     * @param phoneNumber
     * @return boolean
     */
    fun isPhoneNumberValid(phoneNumber: String): Boolean {
        // matches() must cover the whole input: 11 digits, the first 1 and the second 3 to 9, so
        // "13812345678" passes and "12812345678" fails.
        var isValid = false
        val phone = "^1[3456789]\\d{9}$"
        val pattern = Pattern.compile(phone)
        val matcher = pattern.matcher(phoneNumber)
        if (matcher.matches()) {
            isValid = true
        }
        return isValid
    }

    /**
     * 金额格式化方法
     *
     * @param f
     * @return 字符串
     */
    fun priceFormat(f: Float): String {
        // At most one fraction digit, with no trailing zero: 12.0f gives "12" and 3.5f gives
        // "3.5".
        val nf = DecimalFormat("#.#")
        return nf.format(f)
    }


    /**
     * 清除末尾多余的0
     *
     * @param s
     * @return
     */
    fun subZeroAndDot(s: String): String {
        var s = s
        // Only strings whose first dot is after position 0 are trimmed, so integers such as "100"
        // keep their zeros.
        if (s.indexOf(".") > 0) {
            // The end anchor makes the reluctant quantifier still strip every trailing zero:
            // "12.500" becomes "12.5", and "3.00" becomes "3." and then "3".
            s = s.replace(Regex("0+?$"), "")//去掉多余的0
            s = s.replace(Regex("[.]$"), "")//如最后一位是.则去掉
        }
        return s
    }

    /**
     * 正整数
     */
    fun stringIsPositiveInteger(phoneNumber: String): Boolean {
        var isValid = false
        // Under matches() either branch must fill the whole input, so "0" and "120" pass while
        // "012" and "-5" fail.
        val phone = "^[1-9]\\d*|0$"
        val pattern = Pattern.compile(phone)
        val matcher = pattern.matcher(phoneNumber)
        if (matcher.matches()) {
            isValid = true
        }
        return isValid
    }


    fun formatPhoneNum(phone: String): String {
        if (phone.isEmpty())
            return ""

        // Only 11-character input is grouped 3-4-4, giving "138 1234 5678"; any other length is
        // returned unchanged.
        if (phone.length == 11) {
            return phone[0] + "" +
                phone[1] + "" + phone[2] + " " + phone[3] + "" +
                phone[4] + "" + phone[5] + "" + phone[6] + " " + phone[7] +
                phone[8] + "" + phone[9] + phone[10]
        }

        return phone
    }

    fun formatPhoneNumDownBar(phone: String): String {
        // Same 3-4-4 grouping as formatPhoneNum, with " - " separators: "138 - 1234 - 5678".
        if (phone.length == 11) {
            return phone[0] + "" +
                phone[1] + "" + phone[2] + " - " + phone[3] + "" +
                phone[4] + "" + phone[5] + "" + phone[6] + " - " + phone[7] +
                phone[8] + "" + phone[9] + phone[10]
        }
        return phone
    }

    fun formatRecContent(content: String): String? {
        // The recognition JSON is parsed into IdentifyResult; only best_result, error and desc are
        // read afterwards.
        val result = GsonUtils.gson.fromJson(content, IdentifyResult::class.java)

        // An empty best result with error 0 and a desc containing "success" is reported as
        // "finish"; otherwise best_result is returned as parsed.
        if (TextUtils.isEmpty(result.best_result) && result.error != null
            && result.error!! == 0 && result.desc != null && result.desc!!.contains("success")
        ) {
            result.best_result = "finish"
        }

        return result.best_result
    }

    fun getLowNumber(numStr: String): Int {
        // Maps one Chinese numeral character to its digit; any other string, including
        // multi-character ones, gives -1.
        when (numStr) {
            "一" -> return 1
            "二" -> return 2
            "三" -> return 3
            "四" -> return 4
            "五" -> return 5
            "六" -> return 6
            "七" -> return 7
            "八" -> return 8
            "九" -> return 9
            "零" -> return 0
            else -> return -1
        }
    }

    /**
     * 验证字符规则，6到20位，至少包含字母、数字、特殊字符中任意两种
     *
     * @param pwd
     * @return false or true
     */
    fun isPwdRule(pwd: String): Boolean {
        var isValid = false
        // The lookaheads reject input made only of digits, only of lower-case letters or only of
        // upper-case letters, and the final part allows 6 to 20 characters of any kind, so
        // "abcDEF" and "abc123" pass but "123456" fails.
        val pwdRegex =
            "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,20}$"
        val pattern = Pattern.compile(pwdRegex)
        val matcher = pattern.matcher(pwd)
        if (matcher.matches()) {
            isValid = true
        }
        return isValid
    }

    /**
     * 邮箱验证
     *
     * @param emailString
     * @return false or true
     */
    fun isEmailValid(emailString: String): Boolean {
        var isValid = false

        // Needs word characters, then @, then a domain with at least one dot; "-", "+" and "." may
        // only appear between word characters.
        val emailRegex =
            "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"

        val pattern = Pattern.compile(emailRegex)
        val matcher = pattern.matcher(emailString)

        if (matcher.matches()) {
            isValid = true
        }
        return isValid
    }

    fun decorPhone(phone: String?): String? {
        var phone = phone
        // Null and empty both become ""; only an 11-character number is split 3-4-4, the rest is
        // returned as given.
        if (TextUtils.isEmpty(phone)) {
            phone = ""
        } else if (!TextUtils.isEmpty(phone) && phone != null && phone.length == 11) {
            phone =
                phone.substring(0, 3) + ' ' + phone.substring(3, 7) + ' ' + phone.substring(7)
        }
        return phone
    }

    fun geOrderNum(sParam: String?): String? {
        if (sParam == null || sParam.isEmpty()) {
            return null
        }
        // 要获取数字的字符
        // 正则表达式的字符串
        val format = "([0-9])\\d{10}$*"
        // 正则表达式生成一个Pattern匹配的对象
        val p = Pattern.compile(format)
        val input = p.matcher(sParam)
        val bf = StringBuffer()
        // Every non-overlapping run of 11 digits is collected, each followed by a comma;
        // "a12345678901b" yields "12345678901".
        while (input.find()) {
            bf.append(input.group())
            bf.append(",")
        }
        // 将StringBuffer 中的数据取出赋值给新的字符串result 。此字符串需要去掉最后一个逗号（，）
        val result = bf.toString()
        val len = result.length
        // Drops the trailing comma; with no match the buffer is empty and "" is returned, which
        // differs from the null returned for null or empty input.
        if (len > 0) {
            // deleteCharAt 删除 逗号 （，）
            bf.deleteCharAt(len - 1)
        }
        // StringBuffer 类型转换成 String 类型
        return bf.toString()
    }

    fun getWaybillNum(sParam: String?): String? {
        if (sParam == null || sParam.isEmpty()) {
            return null
        }
        // 要获取数字的字符
        // 正则表达式的字符串
        val format = "([0-9])\\d{12}$*"
        // 正则表达式生成一个Pattern匹配的对象
        val p = Pattern.compile(format)
        val input = p.matcher(sParam)
        val bf = StringBuffer()
        // Same collection as geOrderNum, but each match is 13 digits long.
        while (input.find()) {
            bf.append(input.group())
            bf.append(",")
        }
        // 将StringBuffer 中的数据取出赋值给新的字符串result 。此字符串需要去掉最后一个逗号（，）
        val result = bf.toString()
        val len = result.length
        if (len > 0) {
            // deleteCharAt 删除 逗号 （，）
            bf.deleteCharAt(len - 1)
        }
        // StringBuffer 类型转换成 String 类型
        return bf.toString()
    }

    // 获取输入的手机号码
    fun getTelnum(sParam: String?): String? {
        if (sParam == null || sParam.isEmpty()) {
            return null
        }
        // 要获取数字的字符
        // 正则表达式的字符串
        val format = "(1|861)([0-9])\\d{9}$*"
        // 正则表达式生成一个Pattern匹配的对象
        val p = Pattern.compile(format)
        val input = p.matcher(sParam)
        val bf = StringBuffer()
        // Collects matches that start with 1 or 861 and continue with ten more digits, joined by
        // commas as in geOrderNum.
        while (input.find()) {
            bf.append(input.group())
            bf.append(",")
        }
        // 将StringBuffer 中的数据取出赋值给新的字符串result 。此字符串需要去掉最后一个逗号（，）
        val result = bf.toString()
        val len = result.length
        if (len > 0) {
            // deleteCharAt 删除 逗号 （，）
            bf.deleteCharAt(len - 1)
        }
        // StringBuffer 类型转换成 String 类型
        return bf.toString()
    }

    fun formatIntString(str: String): String? {
        var returnVal: String

        // Abbreviates from the first two characters only: "123456789" gives "1.2百万" and "1234567"
        // gives "1.2万"; six or fewer characters are returned unchanged.
        if (str.length > 8) {
            returnVal = str[0].toString() + "."
            returnVal += str[1].toString() + "百万"
            return returnVal
        } else if (str.length > 6) {
            returnVal = str[0].toString() + "."
            returnVal += str[1].toString() + "万"
            return returnVal
        }

        return str
    }

    /**
     * 判断是否只含字母、数字、下划线和汉字
     */
    fun stringFilter(str: String): Boolean {
        var isValid = false

        // Letters, digits, underscore and the basic CJK range only; the + rejects the empty
        // string.
        val regEx = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$"

        val p = Pattern.compile(regEx)
        val m = p.matcher(str)

        if (m.matches()) {
            isValid = true
        }

        return isValid
    }

    fun isVCodeIsReight(input: String, vcode: String): Boolean {
        // Exact, case-sensitive comparison.
        return input == vcode
    }

    fun subStr(abc: String, len: Int): String {
        // The cut is measured in weighted units with a budget of len * 3.
        if (TextUtils.isEmpty(abc) || len <= 0) return ""
        val stringBuffer = StringBuffer()
        var sum = 0
        for (bt in abc.toCharArray()) {
            // The budget is checked before each character is added, so the result can run past it:
            // subStr("abcd", 1) has budget 3 and returns "ab" with a sum of 4.
            if (sum >= len * 3)
                break
            // Codes 65 to 122 cover the ASCII letters and the few symbols between them and cost 2;
            // every other character costs 3.
            if (bt.toInt() > 64 && bt.toInt() < 123) {
                stringBuffer.append(bt)
                sum += 2
            } else {
                stringBuffer.append(bt)
                sum += 3
            }
        }
        return stringBuffer.toString()
    }

    /**
     * 计算字符串长度占位
     * 一个中文汉字占2位，一个英文字符占1位
     * @param str
     * @return
     */
    fun calculatePlaces(str: String): Int {
        var m = 0
        for (c in str.toCharArray()) {
            // Characters from 0x391 to 0xFFE5 count 2 and 0x00 to 0xFF count 1; characters in
            // neither range add nothing, so "a中" gives 3.
            if (c.toDouble() >= 0x391 && c.toDouble() <= 0xFFE5) {
                m += 2
            } else if (c.toDouble() >= 0x00 && c.toDouble() <= 0xFF) {
                m++
            }
        }
        return m
    }

    fun isStrangePhone(): Boolean {
        // && binds tighter than ||, so the Meitu manufacturer check applies only to the "V4"
        // device; the other device names match with any manufacturer.
        return Build.DEVICE.equals("mx5", ignoreCase = true) ||
            Build.DEVICE.equals("Redmi Note2", ignoreCase = true) ||
            Build.DEVICE.equals("Z00A_1", ignoreCase = true) ||
            Build.DEVICE.equals("hwH60-L02", ignoreCase = true) ||
            Build.DEVICE.equals("hermes", ignoreCase = true) ||
            Build.DEVICE.equals("V4", ignoreCase = true) && Build.MANUFACTURER.equals(
                "Meitu",
                ignoreCase = true
            )
    }

    /**
     * 复制内容到剪贴板
     *
     * @param content
     */
    fun copy(content: String) {
        // 得到剪贴板管理器
        val cmb =
            YLBApplication.getInstance()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is trimmed of surrounding whitespace.
        val clipData = ClipData.newPlainText("Label", content.trim())
        cmb.setPrimaryClip(clipData)
    }


    /**
     * 获取url参数
     *
     * @param name
     * @param url
     * @return
     */
    fun getFirstParam(name: String, url: String): String {
        // The first occurrence of name is used, wherever it appears in the url, and the one
        // character after it (the "=") is skipped; name is expected to occur.
        val startIndex = url.indexOf(name)
        val endStr = url.substring(startIndex + name.length + 1, url.length)
        var param: String
        try {
            // The value runs to the first "&" or the end of the url and is URL-decoded as UTF-8:
            // for "a=1&b=x%20y" and name "b" the result is "x y".
            param = if (endStr.indexOf("&") == -1) URLDecoder.decode(endStr, "UTF-8") else URLDecoder.decode(
                endStr.substring(0, endStr.indexOf("&")),
                "UTF-8"
            )

        } catch (e: UnsupportedEncodingException) {
            // Reached only if UTF-8 decoding is unsupported; the raw value is then returned, and
            // the whole tail if it has no "&".
            try {
                param = endStr.substring(0, endStr.indexOf("&"))
            } catch (ex: Exception) {
                param = endStr
            }

        }

        return param
    }

    fun formatFloatOne(f: Float): String {
        // Always exactly one fraction digit, so 2f gives "2.0".
        val df = DecimalFormat("0.0")
        return df.format(f.toDouble())
    }

    fun formatFloatTwo(f: Float): String {
        // Always two fraction digits, so 2.5f gives "2.50".
        val df = DecimalFormat("0.00")
        return df.format(f.toDouble())
    }


    fun formatFloatToDoubleString(f: Float): String {
        val df = DecimalFormat("0.0")
        // The one-digit string loses its dot, so 2.5f gives "25" and 12f gives "120".
        return df.format(f.toDouble()).replace(".", "")
    }

    fun showServerMsg(msg: String?) {
        if (msg == null) {
            return
        }
        // Null, empty and the two success messages show nothing; the not-logged-in message gets an
        // extra instruction to log in again.
        if (!TextUtils.isEmpty(msg) && msg != "操作成功" && msg != "成功") {
            if (msg == "未登录或未授权") {
                ToastUtils.showToastShot(msg + " 请退出后重新登陆")
            } else {
                ToastUtils.showToastShot(msg)
            }
        }

    }


    fun getProvince(address: String): Array<String> {
        // Defaults to the Beijing municipality plus the whole address, which is what is returned
        // when neither branch applies.
        val addressBox = arrayOf("北京市", address)
        try {
            try {
                if (address.startsWith("北京市")) {
                    addressBox[0] = "北京市"
                    addressBox[1] = address.substring(3)
                } else if (address.contains("省")) {//包含省的
                    // Assumes a three-character province name: "广东省广州市" splits into "广东省" and
                    // "广州市".
                    addressBox[0] = address.substring(0, 3)
                    addressBox[1] = address.substring(3)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } finally {
            // Returning from finally means the array is always returned, even after an exception.
            return addressBox
        }
    }


    fun getTemplateIconToText(
        content: String, icon0: String?, icon1: String?, icon2: String?, icon3: String?,
        icon4: String?
    ): String {
        var temp = content
        // Each placeholder is replaced only when its value is non-empty and the original content
        // holds it; the value is wrapped in a coloured font tag with a space on each side.
        if (!TextUtils.isEmpty(icon0) && content.contains("[icon0]"))
            temp = temp.replace(
                "[icon0]",
                "<font color='#14C89E'> ${icon0!!}</font> "
            )

        if (!TextUtils.isEmpty(icon1) && content.contains("[icon1]"))
            temp = temp.replace(
                "[icon1]",
                "<font color='#14C89E'> ${icon1!!}</font> "
            )
        if (!TextUtils.isEmpty(icon2) && content.contains("[icon2]"))
            temp = temp.replace(
                "[icon2]",
                "<font color='#14C89E'> ${icon2!!}</font> "
            )
        if (!TextUtils.isEmpty(icon3) && content.contains("[icon3]"))
            temp = temp.replace(
                "[icon3]",
                "<font color='#14C89E'> ${icon3!!}</font> "
            )
        if (!TextUtils.isEmpty(icon4) && content.contains("[icon4]"))
            temp = temp.replace(
                "[icon4]",
                "<font color='#14C89E'> ${icon4!!}</font> "
            )
        return temp
    }

    fun getTemplateText(target: String?): SpannableStringBuilder {

        var spannable = SpannableStringBuilder()

        if (target == null)
            return spannable
        val aTarget = target
        spannable = SpannableStringBuilder(aTarget)
        // Without an application instance the plain text is returned with no image spans.
        val app = YLBApplication.getInstance() ?: return spannable
        (0..5).forEach { i ->
            if (aTarget.contains("[icon$i]")) {
                // Placeholders 4 and 5 share the nick-name icon.
                val inDrawable: Drawable? = ContextCompat.getDrawable(app, when (i) {
                    1 -> R.mipmap.icon_insert_name
                    2 -> R.mipmap.icon_insert_last_name
                    3 -> R.mipmap.icon_insert_sort_name
                    0 -> R.mipmap.icon_insert_num
                    else -> R.mipmap.icon_insert_nick_name
                })
                // Each icon is drawn at 1.2 times its intrinsic size.
                inDrawable!!.setBounds(
                    0, 0, (inDrawable.getIntrinsicWidth()*1.2).toInt(),
                    (inDrawable.getIntrinsicHeight()*1.2).toInt()
                )

                // Searching from each multiple of 7 finds every occurrence, since placeholders are
                // 7 characters and cannot overlap; for "[icon1]abc" length is 1 and one search
                // from 0 runs.
                val length = aTarget.length / 7
                (0..length - 1).forEach {
                    val position = spannable.indexOf("[icon$i]", it * 7)

                    // A repeated hit at the same position just sets another span over the same
                    // seven characters.
                    if (position >= 0) {
                        val imageSpan = ImageSpan(inDrawable, ImageSpan.ALIGN_BOTTOM)
                        spannable.setSpan(imageSpan, position, position + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        return spannable
    }

    fun insertIconToString(
        inDrawable: Drawable, position: Int, spannble: SpannableStringBuilder ,
        type: Int
    ): SpannableStringBuilder {

        val app = YLBApplication.getInstance() ?: return spannble

        // The placeholder text is inserted first so the span has characters to cover; the fixed
        // width of 7 assumes a single-digit type.
        spannble.insert(position, "[icon$type]")
        inDrawable.setBounds(
            0, 0, (inDrawable.getIntrinsicWidth()*1.2).toInt(),
            (inDrawable.getIntrinsicHeight()*1.2).toInt()
        )

        val imageSpan = ImageSpan(inDrawable, ImageSpan.ALIGN_BOTTOM)
        // The span covers the seven inserted characters, which the image is drawn in place of.
        spannble.setSpan(imageSpan, position, position + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return  spannble
    }

    fun decorTimestampToString(timestamp: Long): String {
        val checkPattern = "yyyy-MM-dd"
        val timePattern = "HH:mm"
        val dayPattern = "MM-dd HH:mm"
        val checkFormat = SimpleDateFormat(checkPattern)
        val dt = Date(timestamp)
        val dtStr = checkFormat.format(dt).toString()
        val dtCurr = checkFormat.format(Date()).toString()


        // Same calendar day as now, in the default time zone, shows "HH:mm"; any other day shows
        // "MM-dd HH:mm".
        val valPattern = if (dtStr == dtCurr) timePattern else dayPattern
        val valFormat = SimpleDateFormat(valPattern)


        return valFormat.format(dt).toString()
    }

    fun decorTimeStrToString(timeStr: String?): String {
        if (timeStr == null) {
            return ""
        } else if (TextUtils.isEmpty(timeStr)) {
            return ""
        }

        // Input must look like "yyyy-MM-dd HH:mm..." with a space, since both parts and the
        // characters from 5 to 16 are read directly.
        val timeStrArray = timeStr.split(" ")
        val timeStrDay = timeStrArray[0]
        val resultDay = timeStr.substring(5, 16)
        val resultTime = timeStrArray[1].substring(0, 5)


        val checkPattern = "yyyy-MM-dd"

        val checkFormat = SimpleDateFormat(checkPattern)
        val dtCurr = checkFormat.format(Date()).toString()

        // The zero-padded "yyyy-MM-dd" strings compare correctly as text: an earlier day shows
        // "MM-dd HH:mm", today or later shows only "HH:mm".
        return if (timeStrDay.compareTo(dtCurr) < 0) {
            resultDay
        } else {
            resultTime
        }

    }

    fun decorTimeStrToMonth(timeStr: String): String {
        val timeStrArray = timeStr.split("-")
        // Reads the first two dash-separated parts, so "yyyy-MM" input becomes "yyyy年MM月".
        return timeStrArray[0] + "年" + timeStrArray[1] + "月"
    }

    fun isCurrMonth(timeStr: String): Boolean {

        val timeStrArray = timeStr.split("-")
        // Only year and month are compared, so any day of the current month returns true.
        val timeStrDay = timeStrArray[0] + "-" + timeStrArray[1]

        val checkPattern = "yyyy-MM"

        val checkFormat = SimpleDateFormat(checkPattern)
        val dtCurr = checkFormat.format(Date()).toString()


        return timeStrDay == dtCurr


    }

    /**
     * 去掉所有空格
     */
    fun replaceAllSpace(str: String): String {
        var replaceStr = ""
        // The pattern also matches empty strings, which replaceAll leaves unchanged, so only
        // whitespace is removed: "a b\tc" becomes "abc".
        val p = Pattern.compile("\\s*|\t|\r|\n")
        val m = p.matcher(str)
        replaceStr = m.replaceAll(replaceStr)
        return replaceStr
    }

}

/*
 * Converts between epoch timestamps, formatted date strings and elapsed-time strings. Most inputs
 * are epoch milliseconds, but getDetailDate3(Long), getDetailDate, getDetailDateForMMDD and
 * getDetailDateTimeSecond take seconds and multiply by 1000 first. Each method that formats or
 * parses builds its own SimpleDateFormat per call, so no formatter instance is shared between
 * calls. All of them except websiteDatetime work in the device's default zone. On failure, the
 * parsers that return Long give 0 and timeChange returns its input, but stringToLongTime throws.
 */
package cn.dallator.app.utils

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * Formats now as a GMT+08 wall-clock string and parses it back in the default zone, so the
     * result is the current instant only on a device set to GMT+08; a UTC device gets now plus 8
     * hours. The seconds-precision pattern drops milliseconds, and because the round trip uses one
     * pattern it does not come back null.
     */
    val websiteDatetime: Long?
        get() {
            val dff = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            dff.timeZone = TimeZone.getTimeZone("GMT+08")
            val s = dff.format(Date())
            return stringToLongTime(s)
        }

    val curData: String
        get() {
            // No locale is passed, so the default one applies; the output has month, day, hours
            // and minutes but no year or seconds.
            val formatter = SimpleDateFormat("MM-dd HH:mm")
            //获取当前时间
            val curDate = Date(System.currentTimeMillis())
            return formatter.format(curDate)
        }


    /**
     * Takes seconds; the overload with this name that takes a String parses instead of formatting.
     */
    fun getDetailDate3(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        val date = Date(1000 * timeSec)
        return format.format(date)
    }

    fun getDetailDate(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("MM-dd", Locale.getDefault())
        val date = Date(1000 * timeSec)
        return format.format(date)
    }

    fun getDetailDateForMMDD(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("MM-dd", Locale.getDefault())
        val date = Date(1000 * timeSec)
        return format.format(date)
    }

    /**
     * Despite the parameter name, this and the next three methods take milliseconds.
     */
    fun getDetailMMDD(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("MM月dd日", Locale.getDefault())
        val date = Date(timeSec)
        return format.format(date)
    }


    fun getDetailDD(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("dd", Locale.getDefault())
        val date = Date(timeSec)
        return format.format(date)
    }


    /**
     * The month of the year, so 9 July gives "07".
     */
    fun getDetailMM(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("MM", Locale.getDefault())
        val date = Date(timeSec)
        return format.format(date)
    }

    fun getDetailDateArray(timeSec: Long): ArrayList<Int> {

        val date = Date(timeSec)
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so a July timestamp reads 6 and becomes 7; the list is
        // always year, month, day in the default zone.
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        return arrayListOf(year, month, day)

    }

    fun getDetailDate2(timeSec: Long): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = Date(timeSec)
        return format.format(date)
    }

    /**
     * Returns the epoch milliseconds of local midnight on the parsed day, or 0 when the text does
     * not parse as yyyy-MM-dd.
     */
    fun getDetailDate3(time: String): Long {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) 0 else date.time
    }

    fun gethhmmssTime(timeSec: Long): String {

        val minute = 60
        val hour = 60 * minute
        // Hours are not capped at 24, and the parts are joined with no separator: 3725 s gives 1
        // h, then 125 s left, 2 min, 5 s, so "010205"; 360000 s gives "1000000".
        val hours = timeSec / hour
        val leftSeconds = timeSec % hour
        val minutes = leftSeconds / minute
        val seconds = leftSeconds % minute
        val sBuffer = StringBuffer()
        sBuffer.append(addZeroPrefix(hours.toInt()))
        sBuffer.append(addZeroPrefix(minutes.toInt()))
        sBuffer.append(addZeroPrefix(seconds.toInt()))
        return sBuffer.toString()
    }


    fun gethhmmssTimeFromat(timeSec: Long): String {

        val minute = 60
        val hour = 60 * minute
        val hours = timeSec / hour
        val leftSeconds = timeSec % hour
        val minutes = leftSeconds / minute
        val seconds = leftSeconds % minute
        val sBuffer = StringBuffer()
        // Same split as gethhmmssTime but joined with colons, so 3725 s gives "01:02:05".
        sBuffer.append(addZeroPrefix(hours.toInt()) + ":")
        sBuffer.append(addZeroPrefix(minutes.toInt()) + ":")
        sBuffer.append(addZeroPrefix(seconds.toInt()))
        return sBuffer.toString()
    }

    fun addZeroPrefix(number: Int): String {
        // Pads only single digits: 7 gives "07", 42 stays "42", 123 stays "123".
        return if (number < 10) {
            "0$number"
        } else "" + number
    }


    fun getDetailDateTime(timeSec: Long): String {
        //yyyy-MM-dd HH:mm:ss
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = Date(timeSec)
        return format.format(date)
    }

    fun getDetailDateTimeSecond(timeSec: Long): String {
        //yyyy-MM-dd HH:mm:ss
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = Date(1000 * timeSec)
        return format.format(date)
    }

    fun timeChangeForTiming(time: String): Long {

        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) 0 else date.time
    }

    /**
     * Date-only variant: gives local midnight of that day in milliseconds, or 0 on failure.
     */
    fun timeChangeForTiming2(time: String): Long {

        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) 0 else date.time
    }


    fun timeChange(time: String): String {
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        @SuppressLint("SimpleDateFormat") val format1 =
            SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())

        // When parsing fails, the caller gets its own text back unchanged.
        return if (date == null) time else format1.format(date)
    }


    /**
     * Both stamps must be 17 digits, from year down to milliseconds. The result is end minus start
     * in milliseconds, negative when end is earlier and 0 if either fails to parse. Stamps that
     * differ by one in the seconds digits give 1000.
     */
    fun timeDifference(nowtime: String, endtime: String): Long {
        //yyyyMMddHHmmssSSS
        var diff: Long = 0
        @SuppressLint("SimpleDateFormat") val format =
            SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
        try {
            val dstart = format.parse(nowtime)
            val dend = format.parse(endtime)
            diff = dend.time - dstart.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return diff
    }

    /**
     * Declared nullable but never returns null: a ParseException is rethrown wrapped in a
     * RuntimeException, so callers must pass text in yyyy-MM-dd HH:mm:ss form.
     */
    fun stringToLongTime(time: String): Long? {
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = sdf.parse(time)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }


    }

    fun longToStringTime(counttime: Long): String {
        // second holds 60000, the milliseconds in a minute. 90061000 ms splits into 1 day, 1 hour,
        // 1 minute and 1 second, giving 1天1时1分1秒, and any leftover milliseconds are dropped.
        val msecond = 1000
        val second = 60 * msecond
        val hour = 60 * second
        val day = 24 * hour
        val days = counttime / day
        val hours = (counttime - days * day) / hour
        val minutes = (counttime - days * day - hours * hour) / second
        val seconds = (counttime - days * day - hours * hour - minutes * second) / msecond
        return "$days" + "天" + hours + "时" + minutes + "分" + seconds + "秒"
    }

}

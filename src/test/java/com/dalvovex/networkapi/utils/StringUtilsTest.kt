/*
 * Checks StringUtils: getDeviceUUID must give a 36-character value that stays the same across
 * calls and is stored under "uuid" in the "device_uuid" preferences, and getRandomString must give
 * exactly the asked number of ASCII letters.
 */
package com.dalvovex.networkapi.utils

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    @Test
    fun deviceUuidIsBuiltOnceAndKept() {
        val context = RuntimeEnvironment.getApplication()
        val first = StringUtils.getDeviceUUID(context)
        // 36 is the length of the usual hyphenated UUID text form.
        assertEquals(36, first.length)
        assertEquals(first, StringUtils.getDeviceUUID(context))
        assertEquals(first, context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE).getString("uuid", null))
    }

    @Test
    fun randomStringHasTheAskedLengthOfLettersOnly() {
        val nonce = StringUtils.getRandomString(15)
        assertEquals(15, nonce.length)
        assertTrue(nonce.all { it in 'a'..'z' || it in 'A'..'Z' })
        // A length of 0 gives an empty string.
        assertEquals("", StringUtils.getRandomString(0))
    }
}

package cn.dallator.app.utils

import android.text.InputFilter

/**
 * Keeps emoji out of text fields.
 */
object EmojiUtils {

    /**
     * An InputFilter that drops emoji (and the joiners and selectors that build them) from typed or
     * pasted text and keeps everything else.
     */
    fun getInputFilterProhibitEmoji(): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var removed = false
            var i = start
            while (i < end) {
                val codePoint = Character.codePointAt(source, i)
                val count = Character.charCount(codePoint)
                if (isEmoji(codePoint)) {
                    removed = true
                } else {
                    kept.appendCodePoint(codePoint)
                }
                i += count
            }
            // null keeps the source as it is; spans of a filtered source are not carried over
            if (removed) kept.toString() else null
        }
    }

    /**
     * True for emoji pictographs, symbols, flags, keycap and tag characters, variation selector 16
     * and the zero-width joiner.
     */
    private fun isEmoji(codePoint: Int): Boolean {
        return codePoint in 0x1F000..0x1FAFF ||   // pictographs, emoticons, transport, flags
                codePoint in 0x2600..0x27BF ||    // misc symbols, dingbats
                codePoint in 0x2B00..0x2BFF ||    // arrows and stars used as emoji
                codePoint in 0x2300..0x23FF ||    // watch, hourglass, media buttons
                codePoint in 0xE0020..0xE007F ||  // tag sequences
                codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3 ||
                codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299
    }
}

package cn.dallator.app.widget.contact

import com.dalvovex.networkapi.api.model.SortBean

import java.util.Comparator

/**
 * Orders SortBeans for the A–Z list: by letter A to Z, with "#" (and any letter that is not
 * A–Z, or none) after Z; within one letter by pinyin, so each letter's rows stay together.
 */
class SortComparator : Comparator<SortBean> {

    override fun compare(o1: SortBean, o2: SortBean): Int {
        val letter1 = sectionOf(o1.letter)
        val letter2 = sectionOf(o2.letter)
        if (letter1 != letter2) {
            if (letter1 == OTHER) return 1
            if (letter2 == OTHER) return -1
            return letter1.compareTo(letter2)
        }
        return (o1.pinyin ?: "").compareTo(o2.pinyin ?: "", ignoreCase = true)
    }

    /** "A".."Z" (upper-cased), anything else "#". */
    private fun sectionOf(letter: String?): String {
        val first = letter?.trim()?.firstOrNull()?.uppercaseChar() ?: return OTHER
        return if (first in 'A'..'Z') first.toString() else OTHER
    }

    private companion object {
        const val OTHER = "#"
    }
}

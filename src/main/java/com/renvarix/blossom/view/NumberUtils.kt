package com.renvarix.blossom.view

/**
 * Writes a month count (0 to 9999) in Chinese numerals, e.g. 3 "三", 12 "十二", 24 "二十四", 105 "一百零五".
 */
object NumberUtils {
    private val DIGITS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val UNITS = arrayOf("", "十", "百", "千")

    @JvmStatic
    fun toChinese(number: Int): String {
        if (number == 0) return DIGITS[0]
        val text = section(number)
        // 10 to 19 are read "十…", not "一十…".
        return if (number in 10..19) text.substring(1) else text
    }

    // 1..9999, with inner zeros read once: 1005 "一千零五".
    private fun section(n: Int): String {
        val sb = StringBuilder()
        var zero = false
        var divisor = 1000
        for (i in 3 downTo 0) {
            val d = n / divisor % 10
            if (d == 0) {
                if (sb.isNotEmpty()) zero = true
            } else {
                if (zero) sb.append(DIGITS[0])
                zero = false
                sb.append(DIGITS[d]).append(UNITS[i])
            }
            divisor /= 10
        }
        return sb.toString()
    }
}

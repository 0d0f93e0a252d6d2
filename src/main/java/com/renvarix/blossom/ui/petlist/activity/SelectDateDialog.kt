package com.renvarix.blossom.ui.petlist.activity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Gives the date for the birthday row at once, as "yyyy-MM-dd HH:mm:ss" (today); the caller keeps
 * the part before the space.
 */
object SelectDateDialog {
    @JvmStatic
    fun getDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
}

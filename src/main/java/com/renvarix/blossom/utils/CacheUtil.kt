/*
 * Measures and clears the app's internal cache directory, plus the external cache directory when
 * external storage is mounted. getTotalCacheSize sums file lengths recursively through
 * getFolderSize and turns the byte total into a readable string through getFormatSize.
 * clearAllCache removes both trees through deleteDir, which deletes children depth-first before
 * the directory itself.
 */
package com.renvarix.blossom.utils

import android.content.Context
import android.os.Environment

import java.io.File
import java.math.BigDecimal

object CacheUtil {
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir!!)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            val count = children.size
            for (index in 0 until count) {
                val success = deleteDir(File(dir, children[index]))
                if (!success) {
                    return false
                }
            }
        }
        // A plain file skips the loop and is deleted directly. A directory is deleted only after
        // all its children, because File.delete fails on a non-empty directory, and the first
        // child that fails stops the walk with false.
        return dir!!.delete()
    }

    fun getFolderSize(file: File): Long {
        var size: Long = 0
        // Any exception, such as listFiles returning null for an unreadable directory, is printed
        // and the size summed so far is returned.
        try {
            val fileList = file.listFiles()
            val count = fileList.size
            for (index in 0 until count) {
                if (fileList[index].isDirectory) {
                    size += getFolderSize(fileList[index])
                } else {
                    size += fileList[index].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    //return a string depend on the cache size

    fun getFormatSize(size: Double): String {
        val kb = size / 1024.0
        // Each branch divides by 1024 and stops at the first unit where the value is below 1024,
        // and anything under 1024 bytes reports 0K. For example, 1,572,864 bytes gives kb 1536 and
        // mb 1.5, so the result is 1.50MB.
        if (kb < 1.0) {
            return "0K"
        } else {
            val mb = kb / 1024.0
            if (mb < 1.0) {
                // Building the BigDecimal from toString keeps the decimal as printed, not the
                // exact binary double, before HALF_UP rounding to two places.
                val kbNum = BigDecimal(kb.toString())
                return kbNum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
            } else {
                val gb = mb / 1024.0
                if (gb < 1.0) {
                    val mbNum = BigDecimal(mb.toString())
                    return mbNum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                } else {
                    val tb = gb / 1024.0
                    return if (tb < 1.0) {
                        val gbNum = BigDecimal(gb.toString())
                        gbNum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
                    } else {
                        val tbNum = BigDecimal(tb)
                        tbNum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
                    }
                }
            }
        }
    }
}

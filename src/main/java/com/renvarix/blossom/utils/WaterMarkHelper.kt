/*
 * Copies a bitmap into a new ARGB_8888 bitmap and draws two right-aligned text lines near its
 * bottom-right corner, with the larger first line above the smaller second. Font sizes, margins
 * and baselines all scale with the image width, so the mark keeps its proportions at any
 * resolution.
 */
package com.renvarix.blossom.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

object WaterMarkHelper {

    /**
     * 图片添加水印
     * @param src 源图片
     * @param watermark 水印文字
     * @return 带水印的图片
     */
    fun createWaterMaskBitmap(src: Bitmap, watermark: String,watermark1: String): Bitmap {
        val w = src.width  // 获取图片宽
        val h = src.height // 获取图片高

        val paint = Paint() // 创建画笔
        paint.color = Color.parseColor("#ffe5e5e5") // 设置画笔颜色
        paint.isAntiAlias = true

        // Sizes are thousandths of the width, so a 1000 px wide image gets 44 px text here and 24
        // px text for the second line.
        paint.textSize = w.toFloat() * 44 / 1000 // 设置画笔字体大小

        val paint1 = Paint()
        paint1.color = Color.parseColor("#ffe5e5e5")
        paint1.isAntiAlias = true
        paint1.textSize = w.toFloat() * 24 / 1000

        val textWidth = paint.measureText(watermark) // 获取字体宽
        val textWidth1 = paint1.measureText(watermark1)

        // 创建水印图片
        val newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        // The canvas has the same size as src, so both offsets are zero and src fills it unscaled.
        canvas.drawBitmap(
            src,
            (canvas.width - w) / 2f,
            (canvas.height - h) / 2f,
            null
        )

        // 在右下角打水印
        canvas.drawText(watermark, w - textWidth - w * 20 / 1000f, h - w * 54f / 1000f, paint)
        // Both lines end 2% of the width from the right edge. Their baselines sit 5.4% and 2% of
        // the width above the bottom, for example 54 px and 20 px on a 1000 px wide image.
        canvas.drawText(watermark1, w - textWidth1 - w * 20 / 1000f,  h - w * 20f / 1000f, paint1)

        canvas.save()
        canvas.restore()

        return newBitmap
    }
}

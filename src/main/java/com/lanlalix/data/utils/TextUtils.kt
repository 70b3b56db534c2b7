/*
 * Blends two hex colors channel by channel, for alpha, red, green and blue. For example
 * "#FF000000" to "#FFFFFFFF" at 0.5 gives "#FF7F7F7F", because 255 × 0.5 = 127.5 is cut to 127.
 */
package com.lanlalix.data.utils

/**
 * 文字工具
 */
object TextUtils {

    /**
     * 两个颜色("#AARRGGBB")之间的渐变色: fraction 为 0 得 startColor, 为 1 得 endColor
     */
    fun getGradientColor(startColor: String, endColor: String, fraction: Float): String {
        val start = java.lang.Long.parseLong(startColor.removePrefix("#"), 16)
        val end = java.lang.Long.parseLong(endColor.removePrefix("#"), 16)
        // Out-of-range fractions are clamped, so for instance 1.5 acts as 1.
        val f = fraction.coerceIn(0f, 1f)
        var result = 0L
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val s = (start shr shift) and 0xFF
            val e = (end shr shift) and 0xFF
            result = result or ((s + ((e - s) * f).toLong()) shl shift)
        }
        return "#" + String.format("%08X", result)
    }
}

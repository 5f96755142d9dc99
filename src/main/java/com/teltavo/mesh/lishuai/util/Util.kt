package com.teltavo.mesh.lishuai.util

/**
 * Small string helpers.
 */
object Util {

    /**
     * Pads str with leading zeros up to strLength characters; longer text is left as it is.
     */
    fun addZeroForNum(str: String, strLength: Int): String {
        val sb = StringBuilder(str)
        while (sb.length < strLength) sb.insert(0, '0')
        return sb.toString()
    }
}

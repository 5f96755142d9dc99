package com.teltavo.mesh.lishuai.util

import java.security.SecureRandom

/**
 * Random bytes for new mesh keys and the local UUID.
 */
object MeshUtils {
    private val random = SecureRandom()

    fun generateRandom(length: Int): ByteArray {
        val bytes = ByteArray(length)
        random.nextBytes(bytes)
        return bytes
    }
}

/*
 * Wraps a download's response body so that each read reports the running byte total and the body's
 * contentLength to back; content type and length pass through unchanged.
 */
package com.teltavo.mesh.lishuai.model.network

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * A response body that tells back how many bytes have been read so far.
 */
class DownloadResponseBody<T>(
    private val body: ResponseBody,
    private val back: MyUploadDownloadBack<T>
) : ResponseBody() {

    /**
     * Lazy, so the wrapper is built once and every reader shares one running count.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            var read = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (n != -1L) read += n
                // This also runs on the final -1 read, so back sees the total again at end of
                // stream; contentLength is -1 when unknown.
                back.onProgressChange(read, body.contentLength())
                return n
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}

/*
 * Adds progress and download-finish callbacks to MyRequestBack, and turns raw byte counts into a
 * whole-number percentage for onProgress.
 */
package com.teltavo.mesh.lishuai.model.network

abstract class MyUploadDownloadBack<T> : MyRequestBack<T>() {

    abstract fun onProgress(progress: Int)

    abstract fun onDownloadFinish(path: String)

    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        // A zero length reports 0 instead of dividing by zero. Otherwise 250 of 1000 bytes gives
        // 25.
        if (contentLength != 0L) {
            onProgress((bytesWritten * 100 / contentLength).toInt())
        }else{
            onProgress(0)
        }
    }


}

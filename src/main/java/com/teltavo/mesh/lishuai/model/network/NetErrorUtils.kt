/*
 * Turns a request failure into a toast, after reporting it to Bugly's CrashReport as a caught
 * exception. The checks run in a fixed order, and the first type that matches wins. A
 * TokenException also closes all activities, and an ApiException shows its own message. Timeout,
 * connect and host or service failures show fixed texts. An HTTP error's text is chosen by its
 * status code.
 */
package com.teltavo.mesh.lishuai.model.network

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

class NetErrorUtils {
    companion object {
        fun showError(e: Throwable) {
            // Passes a fixed default text, which only the fallback toasts use as their prefix.
            showError(e,"网络开小差了，请稍后重试")
        }

        fun showError(e: Throwable, defMsg: String) {
            // This runs before any branch, so every error is reported, including ones that then
            // show only a short toast.
            CrashReport.postCatchedException(e)
            if (e is TokenException) {
                ToastUtils.showShort("登录过期")
                // Finishes every open activity after the toast is queued.
                ActivityUtils.finishAllActivities()
            } else if (e is ApiException) {
                ToastUtils.showShort(e.message)
            } else if (e is SocketTimeoutException) {
                ToastUtils.showShort("请求超时")
            } else if (e is ConnectException) {
                ToastUtils.showShort("请检查网络")
            } else if (e is UnknownHostException || e is UnknownServiceException) {
                ToastUtils.showShort("连接服务器失败")
            } else if (e is HttpException) {
                // The listed codes get a short toast prefixed with the code, so 404 shows "404:"
                // and its text. Any other code falls to a long toast with defMsg, the code, the
                // class name and the response message.
                when (e.code()) {
                    400-> ToastUtils.showShort( e.code().toString() + ":请求错误")
                    403 -> ToastUtils.showShort( e.code().toString() + ":服务器拒绝请求")
                    404 ->  ToastUtils.showShort(e.code().toString() + ":请求不存在")
                    408-> ToastUtils.showShort(e.code().toString() + ":网络开小差了，请稍后重试")
                    500-> ToastUtils.showShort( e.code().toString() + ":服务器正在维护中,请稍后重试")
                    503-> ToastUtils.showShort( e.code().toString() + ":服务器忙，请稍后重试")
                    504 -> ToastUtils.showShort( e.code().toString() + ":网络开小差了，请稍后重试")
                    else ->  ToastUtils.showLong( defMsg + ": " + e.code() + " " + e.javaClass.simpleName + " " + e.message())
                }
            } else
                ToastUtils.showLong( defMsg + ": " + e.javaClass.simpleName + " " + e.message)
        }
    }


}

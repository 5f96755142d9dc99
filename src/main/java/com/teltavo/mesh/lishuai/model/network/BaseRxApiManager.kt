package com.teltavo.mesh.lishuai.model.network

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.WeakHashMap

/**
 * The cloud server address, the one API client for it, and the requests' Disposables by tag.
 */
class BaseRxApiManager private constructor() {

    private val disposables = WeakHashMap<Any, CompositeDisposable>()

    @Synchronized
    fun add(tag: Any, d: Disposable) {
        disposables.getOrPut(tag) { CompositeDisposable() }.add(d)
    }

    companion object {
        private const val DEFAULT_SERVER = "http://127.0.0.1:18080/"
        private val instance = BaseRxApiManager()
        private var api: APIServer? = null
        private var apiServer = ""

        fun getInstance() = instance

        /**
         * The server's base URL, ending in "/": the system property cloud.server, else the default.
         */
        val server: String
            get() = System.getProperty("cloud.server", DEFAULT_SERVER).let { if (it.endsWith("/")) it else "$it/" }

        val serverHost: String
            get() = server.toHttpUrl().host

        fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(server)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        /**
         * The API client; built again when the server address has changed.
         */
        @JvmStatic
        @Synchronized
        fun api(): APIServer {
            val url = server
            if (api == null || apiServer != url) {
                api = retrofit(OkHttpClient.Builder().addInterceptor(CommonInterceptor()).build())
                    .create(APIServer::class.java)
                apiServer = url
            }
            return api!!
        }
    }
}

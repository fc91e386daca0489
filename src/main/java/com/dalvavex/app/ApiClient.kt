/*
 * Builds one shared Retrofit implementation of ApiInterface, along with the OkHttp client it uses.
 * Every request goes through an interceptor that adds Authorization and Content-Type headers. The
 * base URL comes from the "dalvavex.api.url" system property, or a built-in default when that
 * property is unset.
 */
package com.dalvavex.app

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Read once, when the object is first initialised; Retrofit rejects a base URL that does not
     * end in "/".
     */
    private val BASE_URL = System.getProperty("dalvavex.api.url") ?: "https://api.shopvendor.example/api/UserApi/"

    /**
     * The interceptor copies each request, adds both headers and passes the copy on, so callers
     * never set these headers themselves.
     */
    internal val client = OkHttpClient.Builder()
        .addInterceptor(Interceptor{ chain->
            val request = chain.request().newBuilder()
                .addHeader("Authorization","YOUR_API_KEY")
                .addHeader("Content-Type", "application/json")
                .build()
            chain.proceed(request)
        })
        .build()

    /**
     * lazy builds the Retrofit proxy on first access, synchronised by default, and every later
     * access reuses the same proxy.
     */
    val instance: ApiInterface by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }

    /**
     * Gives Java callers a method named apiInterface that returns the same lazy instance.
     */
    @JvmName("apiInterface")
    fun getInstance(): ApiInterface = instance
}

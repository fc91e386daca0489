/*
 * Lazily builds a Retrofit proxy for ApiInterface2 against the upload base URL taken from
 * "dalvavex.upload.url", using Retrofit's default client, so ApiClient's headers are not added.
 */
package com.dalvavex.app

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient2 {

    val instance: ApiInterface2 by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("dalvavex.upload.url") ?: "https://shopvendor.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface2::class.java)
    }
}

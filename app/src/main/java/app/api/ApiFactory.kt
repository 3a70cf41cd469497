/*
 * Builds Retrofit instances that all share one client setup. createRetrofit wires Gson conversion
 * and RxJava2 call adapters to an OkHttpClient made by createClient. That client has 20-second
 * read and connect timeouts, and it stamps each request with the userAgent string through
 * UserAgentInterceptor. A cookie jar is installed only when one is passed.
 */
@file:JvmName("ApiFactory")

package app.api

import android.os.Build
import com.google.gson.Gson
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

private fun createClient(readTimeout: Long, connectionTimeout: Long, cookieJar: CookieJar?): OkHttpClient {
    // Zero or negative timeouts are rejected before anything is built; createRetrofit always
    // passes 20, so it never trips this.
    if (readTimeout <= 0 || connectionTimeout <= 0) {
        throw IllegalArgumentException(" readTimeout and connectionTimeout must be > 0 ")
    }
    val builder = OkHttpClient.Builder()
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
        .addNetworkInterceptor(UserAgentInterceptor(userAgent()))
    // With null the builder keeps OkHttp's default jar, which stores no cookies.
    cookieJar?.let { builder.cookieJar(it) }
    return builder.build()
}

/**
 * Each call builds a fresh OkHttpClient, so clients made here share no connection pool or cookies.
 */
fun createRetrofit(url: String, gson: Gson = Gson(), cookieJar: CookieJar? = null): Retrofit {
    return Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(createClient(20, 20, cookieJar))
        .build()
}

/**
 * Built from Build fields on each call, e.g. manufacturer M and product P give "M_P; model; …".
 */
fun userAgent() = "ExampleVendor (" +
        "${Build.MANUFACTURER}_${Build.PRODUCT}; ${Build.MODEL}; " +
        "Android; release) 2.4.0 (61);)"

/*
 * Replaces any User-Agent header on each outgoing request with the fixed string given at
 * construction.
 */
package app.api

import okhttp3.Interceptor

internal class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response = chain.proceed(
        chain.request()
            .newBuilder()
            .header("User-Agent", userAgent)
            .build()
    )
}

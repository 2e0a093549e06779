/*
 * Wraps an OkHttp/Retrofit client with bearer-token auth and a one-shot refresh on 401. The first
 * interceptor adds the stored access token to each request. The second sees any 401, refreshes
 * tokens under a lock and retries the request once with the new token. refreshTokens posts the
 * stored refresh token through this same client, then either saves the new pair or clears the
 * account. The companion helpers run Retrofit calls on the IO dispatcher, unwrap the envelope and
 * turn failures into ApiException with localized messages.
 */
package com.alsarix.client.data.remote

import android.util.Log
import com.google.gson.Gson
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.remote.dto.ApiEnvelope
import com.alsarix.client.data.remote.dto.ApiError
import com.alsarix.client.data.remote.dto.RefreshRequest
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(
    private val prefs: AppPreferences,
    baseUrl: String = System.getProperty("alsarix.api.url") ?: "https://api.example",
) {
    private val gson = Gson()
    private val refreshLock = Any()
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = prefs.accessTokenBlocking()
            val next = if (token.isNullOrBlank()) chain.request() else chain.request().withToken(token)
            chain.proceed(next)
        }
        .addInterceptor { chain ->
            val response = chain.proceed(chain.request())
            // The refresh call goes through this same client, so skipping the refresh endpoint
            // stops a rejected refresh from starting another refresh inside itself.
            if (response.code != 401 || chain.request().url.encodedPath.endsWith("/auth/refresh")) {
                return@addInterceptor response
            }
            // Only refresh if no other request has already replaced the token this request was sent with.
            val refreshedToken = synchronized(refreshLock) {
                val latestToken = prefs.accessTokenBlocking()
                val requestToken = chain.request().header("Authorization")?.removePrefix("Bearer ")
                // Suppose two requests sent with token A both get 401. The first to take the lock
                // refreshes to B. The second then sees that B differs from A and retries with B
                // without refreshing again.
                if (latestToken.isNullOrBlank() || latestToken == requestToken) refreshTokens() else latestToken
            }
            // Null comes from a missing refresh token, a rejected refresh or a network failure,
            // and the original 401 is then handed back to the caller.
            refreshedToken ?: return@addInterceptor response
            // Frees the unread 401 response before the request is sent again.
            response.close()
            chain.proceed(chain.request().withToken(refreshedToken))
        }
        .build()

    /**
     * Retrofit needs a base URL ending in "/", so one is appended when missing.
     */
    val api: AppApi = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AppApi::class.java)

    private val refreshUrl = (if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl) + "api/v1/app/auth/refresh"

    /**
     * Returns the new access token, or null when no usable token could be obtained. It runs
     * synchronously on the interceptor's thread.
     */
    private fun refreshTokens(): String? {
        val refreshToken = prefs.refreshTokenBlocking()
        if (refreshToken.isNullOrBlank()) return null
        return try {
            val body = gson.toJson(RefreshRequest(refreshToken))
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            client.newCall(Request.Builder().url(refreshUrl).post(body).build()).execute().use { response ->
                if (!response.code.isSuccess) {
                    // A rejected refresh signs the account out, but an IOException below keeps the
                    // stored tokens for a later attempt. A server error or rate limit keeps them too.
                    if (response.code == 429 || response.code in 500..599) return null
                    prefs.clearAccountBlocking()
                    return null
                }
                // A missing body is read as an empty string, for which Gson yields null, so it
                // falls through to the missing-token branch and signs out.
                val envelope = gson.fromJson(response.body?.string().orEmpty(), RefreshEnvelope::class.java)
                val newAccessToken = envelope?.data?.accessToken
                val newRefreshToken = envelope?.data?.refreshToken
                // Both tokens must be present. A partial pair is treated as a failed refresh.
                if (newAccessToken.isNullOrBlank() || newRefreshToken.isNullOrBlank()) {
                    prefs.clearAccountBlocking()
                    null
                } else {
                    prefs.saveTokensBlocking(newAccessToken, newRefreshToken)
                    newAccessToken
                }
            }
        } catch (error: IOException) {
            Log.w(TAG, "token refresh failed: ${error.message}")
            null
        }
    }

    companion object {
        private const val TAG = "ApiClient"

        /** Runs a Retrofit call, unwraps the envelope, and converts failures to ApiException. */
        suspend fun <T> call(block: suspend () -> Response<ApiEnvelope<T>>): T = withContext(Dispatchers.IO) {
            // Only IOException is mapped to NETWORK_ERROR. Any other exception from the call
            // propagates unchanged.
            val response = try {
                block()
            } catch (e: IOException) {
                throw ApiException("NETWORK_ERROR", string(R.string.common_network_error))
            }
            if (!response.isSuccessful) throw parseError(response)
            val envelope = response.body()
            val data = envelope?.data
            // An HTTP success still fails when the envelope reports success false or carries no
            // data. The server's code and message are kept together with the status.
            if (envelope == null || !envelope.success || data == null) {
                throw ApiException(envelope?.error?.code, envelope?.message ?: string(R.string.api_error_bad_payload), httpStatus = response.code())
            }
            data
        }

        /** Same as call(), but the target endpoint has no data payload. */
        suspend fun callIgnoringBody(block: suspend () -> Response<ApiEnvelope<Unit>>) = withContext(Dispatchers.IO) {
            val response = try {
                block()
            } catch (e: IOException) {
                throw ApiException("NETWORK_ERROR", string(R.string.common_network_error))
            }
            // Only the HTTP status is checked here. The envelope's success flag is not inspected.
            if (!response.isSuccessful) throw parseError(response)
        }

        private fun <T> parseError(response: Response<ApiEnvelope<T>>): ApiException {
            // Failures while reading or parsing are swallowed, so a malformed error body still
            // produces an ApiException with a status-based message.
            val raw = runCatching { response.errorBody()?.string() }.getOrNull()
            val body = raw?.let { runCatching { Gson().fromJson(it, ErrorBody::class.java) }.getOrNull() }
            return ApiException(
                code = body?.error?.code,
                message = body?.message?.takeIf(String::isNotBlank) ?: defaultMessage(response.code()),
                details = body?.error?.details.orEmpty(),
                httpStatus = response.code(),
            )
        }

        fun string(resId: Int): String = XrayApplication.instance.getString(resId)

        /**
         * For example, 503 maps to api_error_server and 418 to api_error_generic.
         */
        private fun defaultMessage(status: Int): String = string(
            when {
                status == 401 -> R.string.api_error_unauthorized
                status == 403 -> R.string.api_error_forbidden
                status == 404 -> R.string.api_error_not_found
                status == 409 -> R.string.api_error_conflict
                status == 429 -> R.string.api_error_rate_limited
                status in 500..599 -> R.string.api_error_server
                else -> R.string.api_error_generic
            },
        )

        private data class ErrorBody(val success: Boolean = false, val error: ApiError? = null, val message: String? = null)
    }

    private data class RefreshEnvelope(val success: Boolean = false, val data: Tokens? = null) {
        data class Tokens(val accessToken: String? = null, val refreshToken: String? = null)
    }
}

/**
 * header() replaces any existing Authorization value, so a retry overrides the token set by the
 * first interceptor.
 */
private fun Request.withToken(token: String): Request = newBuilder().header("Authorization", "Bearer $token").build()

/**
 * Covers 200 through 299 inclusive.
 */
private val Int.isSuccess: Boolean get() = this in 200..299

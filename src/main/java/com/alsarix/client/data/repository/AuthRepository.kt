package com.alsarix.client.data.repository

import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.model.UserSession
import com.alsarix.client.data.remote.SubscriptionFetcher
import kotlinx.coroutines.flow.Flow

/**
 * The legacy panel session: signing in imports the user's subscription (given as a link, or the
 * panel's `sub/<username>` link) and remembers the panel and user.
 */
class AuthRepository(
    private val prefs: AppPreferences,
    private val fetcher: SubscriptionFetcher,
) {
    fun isLoggedIn(): Flow<Boolean> = prefs.isLoggedIn

    /**
     * Imports the subscription at [subscriptionUrl], or else the panel's subscription of
     * [username], and stores the session. Returns the number of servers added.
     */
    suspend fun login(panelUrl: String, username: String, subscriptionUrl: String = ""): Result<Int> {
        val url = subscriptionUrl.trim().ifBlank { "${panelUrl.trim().trimEnd('/')}/sub/${username.trim()}" }
        return ProfileRepository(prefs, fetcher).addSubscription(url, name = username.trim()).onSuccess {
            prefs.saveSession(UserSession(baseUrl = panelUrl.trim(), username = username.trim(), subUrl = url))
        }
    }

    /** Signs out by wiping everything stored for this user (the only way the session is reset). */
    suspend fun logout() {
        prefs.clearAll()
    }
}

/*
 * Builds one AppPreferences, one SubscriptionFetcher and one ApiClient, then hands them to the
 * three repositories, so all repositories share the same preferences and fetcher.
 */
package com.alsarix.client

import android.content.Context
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.remote.ApiClient
import com.alsarix.client.data.remote.SubscriptionFetcher
import com.alsarix.client.data.repository.AccountRepository
import com.alsarix.client.data.repository.AuthRepository
import com.alsarix.client.data.repository.ProfileRepository

/**
 * Минимальный service locator без фреймворка DI.
 */
class AppContainer(context: Context) {
    val preferences = AppPreferences(context.applicationContext)
    private val fetcher = SubscriptionFetcher()
    private val apiClient = ApiClient(preferences)

    /**
     * Property initializers run in declaration order, so the shared objects above must stay
     * declared before these repositories.
     */
    val authRepository = AuthRepository(preferences, fetcher)
    val profileRepository = ProfileRepository(preferences, fetcher)
    val accountRepository = AccountRepository(preferences, apiClient, fetcher)
}

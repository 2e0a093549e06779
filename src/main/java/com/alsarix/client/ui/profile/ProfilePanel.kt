package com.alsarix.client.ui.profile

/** Panels that can be opened on the Profile screen. */
enum class ProfilePanel { ACCOUNT, SERVICES, WALLET, VIP, GAMES, POINTS, REFERRAL, SUPPORT, SECURITY, SETTINGS }

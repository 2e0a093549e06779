package com.alsarix.client.data.local

/**
 * Whether Iran-direct is *effective*: the user wants it AND an Iran category is
 * available to route by.
 */
internal suspend fun AppPreferences.iranDirectEffective(
    iranDirectByUser: Boolean,
    hasIranCategory: Boolean,
) = iranDirectByUser && hasIranCategory

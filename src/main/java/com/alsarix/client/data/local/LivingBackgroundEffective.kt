package com.alsarix.client.data.local

/**
 * Whether the "living background" should actually render. It stands down while
 * Data Saver is on; the stored user pref under it is left untouched.
 */
internal suspend fun AppPreferences.livingBackgroundEffective(
    livingBackground: Boolean,
    dataSaver: Boolean,
) = livingBackground && !dataSaver

package com.alsarix.client.data.model

/**
 * تنظیمات بازی «کلمه».
 */
data class WordConfig(
    val enabled: Boolean,
    val roundWords: Int,
    val roundSeconds: Int,
    /** سهمیهٔ روزانهٔ کاربر؛ ≤۰ یعنی سقف ندارد. */
    val dailyWords: Int,
    val usedToday: Int,
    val remainingToday: Int,
    val levels: List<WordLevelRules>,
    /** شناسهٔ دستِ باز، اگر باشد. */
    val activeRoundId: String?,
) {
    /**
     * First match wins; null if the level is absent.
     */
    fun rulesFor(level: WordLevel): WordLevelRules? =
        levels.firstOrNull { it.level == level }

    /**
     * No cap when dailyWords ≤ 0, so remainingToday is ignored then.
     */
    val quotaLeft: Boolean get() = dailyWords <= 0 || remainingToday > 0
}

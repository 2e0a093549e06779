package com.alsarix.client.data.model

/** Уровень сложности игры в слова; неизвестное значение даёт [EASY]. */
enum class WordLevel(val wire: String) {
    /**
     * from matches on wire, so renaming a constant leaves decoding unaffected.
     */
    EASY("EASY"), MEDIUM("MEDIUM"), HARD("HARD");

    companion object {
        fun from(value: String?): WordLevel =
            entries.firstOrNull { it.wire == value } ?: EASY
    }
}

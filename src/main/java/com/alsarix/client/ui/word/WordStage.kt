/*
 * Names the six stages WordUiState.stage can hold; LOADING is its default.
 */
package com.alsarix.client.ui.word

enum class WordStage {
    LOADING,

    RULES,

    PICK,

    PLAY,

    WAITING,

    RESULT,
}

package com.alsarix.client.ui.word

/**
 * Only three states, so a when expression over KeyState needs three branches.
 */
private enum class KeyState { IDLE, HIT, MISS }

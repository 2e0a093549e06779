package com.alsarix.client.ui.word

/**
 * Takes no arguments, matching the () -> Unit type.
 */
internal class GuessCloseRef(private val receiver: WordViewModel) :
    () -> Unit {
    override fun invoke() = receiver.closeGuess()
}

package com.alsarix.client.ui.word

/**
 * Its one String parameter matches the (String) -> Unit type.
 */
internal class GuessTextRef(private val receiver: WordViewModel) :
    (String) -> Unit {
    override fun invoke(text: String) = receiver.onGuessText(text)
}

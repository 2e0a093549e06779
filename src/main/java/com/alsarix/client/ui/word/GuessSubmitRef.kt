/*
 * A () -> Unit object whose invoke calls WordViewModel.submitGuess on its receiver.
 */
package com.alsarix.client.ui.word

internal class GuessSubmitRef(private val receiver: WordViewModel) :
    () -> Unit {
    override fun invoke() = receiver.submitGuess()
}

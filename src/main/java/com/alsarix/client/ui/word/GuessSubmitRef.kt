package com.alsarix.client.ui.word

import kotlin.Unit

/**
 * Bound to one view model; invoke always forwards to submitGuess with no arguments.
 */
private class GuessSubmitRef(viewModel: WordViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, WordViewModel::class.java, "submitGuess", "submitGuess()V", 0),
    () -> Unit {
    override fun invoke() = (receiver as WordViewModel).submitGuess()
}

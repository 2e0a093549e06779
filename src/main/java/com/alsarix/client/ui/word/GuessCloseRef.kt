package com.alsarix.client.ui.word

import kotlin.Unit

/**
 * Arity 0 passed to the base class matches the () -> Unit type.
 */
private class GuessCloseRef(viewModel: WordViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, WordViewModel::class.java, "closeGuess", "closeGuess()V", 0),
    () -> Unit {
    override fun invoke() = (receiver as WordViewModel).closeGuess()
}

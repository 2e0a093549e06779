package com.alsarix.client.ui.word

import kotlin.Unit

/**
 * Arity 1 and the descriptor's String parameter match the (String) -> Unit type.
 */
private class GuessTextRef(viewModel: WordViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, WordViewModel::class.java, "onGuessText", "onGuessText(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(text: String) = (receiver as WordViewModel).onGuessText(text)
}

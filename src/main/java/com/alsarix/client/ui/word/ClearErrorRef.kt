package com.alsarix.client.ui.word

import kotlin.Unit

/**
 * Forwards each call to clearError on the view model given here.
 */
private class ClearErrorRef(viewModel: WordViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, WordViewModel::class.java, "clearError", "clearError()V", 0),
    () -> Unit {
    override fun invoke() = (receiver as WordViewModel).clearError()
}

/*
 * A () -> Unit object whose invoke forwards to WordViewModel.clearError.
 */
package com.alsarix.client.ui.word

internal class ClearErrorRef(private val receiver: WordViewModel) :
    () -> Unit {
    override fun invoke() = receiver.clearError()
}

/*
 * Writes every set emitted by a collected flow into the view model's state as typingUsers,
 * replacing the previous set.
 */
package com.alsarix.client.ui.community

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TypingUsersCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        viewModel._ui.update { it.copy(typingUsers = value) }
    }
}

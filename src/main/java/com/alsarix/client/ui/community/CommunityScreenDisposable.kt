/*
 * Stops the view model's polling when the DisposableEffect that returns this result is disposed.
 */
package com.alsarix.client.ui.community

import androidx.compose.runtime.DisposableEffectResult

internal class CommunityScreenDisposable(private val vm: CommunityViewModel) : DisposableEffectResult {
    override fun dispose() {
        vm.stopPolling()
    }
}

/*
 * Adapts the view model's load to a plain function value that takes no arguments.
 */
package com.alsarix.client.ui.leaderboard

internal class LoadLeaderboardAction(private val viewModel: LeaderboardViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.load()
    }
}

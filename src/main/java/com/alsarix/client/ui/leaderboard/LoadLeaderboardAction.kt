package com.alsarix.client.ui.leaderboard

/**
 * Wraps load() as a no-arg callback; each invoke starts a fresh fetch.
 */
internal class LoadLeaderboardAction(private val receiver: LeaderboardViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.load()
    }
}

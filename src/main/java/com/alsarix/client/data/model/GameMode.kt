package com.alsarix.client.data.model

/** Who is on the other side. */
enum class GameMode(val wire: String) {
    /**
     * The wire value equals the constant name but is kept separately from it.
     */
    ONLINE("ONLINE"),
    BOT("BOT"),
}

package com.alsarix.client.data.remote.dto

/** Starts a word round at the given difficulty level. */
data class StartWordRoundRequest(val level: String)

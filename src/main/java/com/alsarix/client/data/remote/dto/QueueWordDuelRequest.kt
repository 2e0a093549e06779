/*
 * Holds the single required level string for a word duel queue request.
 */
package com.alsarix.client.data.remote.dto

data class QueueWordDuelRequest(val level: String)

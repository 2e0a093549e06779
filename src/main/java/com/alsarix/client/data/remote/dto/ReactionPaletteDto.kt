/*
 * Holds an optional list of reaction strings that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class ReactionPaletteDto(val reactions: List<String>? = null)

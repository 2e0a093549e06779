/*
 * Declares the two server modes, MULTI and SINGLE, used by the store screens.
 */
package com.alsarix.client.ui.store

enum class ServerMode { MULTI, SINGLE }

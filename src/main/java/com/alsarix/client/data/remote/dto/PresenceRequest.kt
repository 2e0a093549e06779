/*
 * Holds one required boolean, visible, as the whole presence request.
 */
package com.alsarix.client.data.remote.dto

data class PresenceRequest(val visible: Boolean)

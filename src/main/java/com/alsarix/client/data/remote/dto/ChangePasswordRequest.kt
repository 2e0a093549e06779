/*
 * Request pairing the current password with the new one, and both are required non-null strings.
 */
package com.alsarix.client.data.remote.dto

data class ChangePasswordRequest(val currentPassword: String, val newPassword: String)

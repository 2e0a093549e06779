/*
 * Immutable value holding one support message's id, body, sender flag and optional timestamp.
 */
package com.alsarix.client.data.model

data class SupportMessage(val id: String, val body: String, val fromStore: Boolean, val createdAt: String? = null)

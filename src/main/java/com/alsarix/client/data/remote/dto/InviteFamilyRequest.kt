package com.alsarix.client.data.remote.dto

/** Invites the member with this display name into the VIP family. */
data class InviteFamilyRequest(val displayName: String)

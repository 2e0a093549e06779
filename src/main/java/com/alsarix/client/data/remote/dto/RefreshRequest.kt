package com.alsarix.client.data.remote.dto

// --- Auth ----------------------------------------------------------------

data class RefreshRequest(val refreshToken: String)

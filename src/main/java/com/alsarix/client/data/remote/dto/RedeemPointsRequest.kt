/*
 * Carries the number of points to redeem as a non-null Int with no default.
 */
package com.alsarix.client.data.remote.dto

data class RedeemPointsRequest(val points: Int)

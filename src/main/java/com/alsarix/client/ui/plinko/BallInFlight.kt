package com.alsarix.client.ui.plinko

/** A ball currently falling along [path]. */
data class BallInFlight(val path: List<Boolean>, val progress: Float)

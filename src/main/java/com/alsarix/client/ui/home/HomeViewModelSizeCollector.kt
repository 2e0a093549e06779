/*
 * Maps a flow of lists to a flow of their element counts.
 */
package com.alsarix.client.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<*>>.sizes(): Flow<Int> = map { it.size }

/*
 * Turns each string from the source flow into whether it is non-blank, emitting once per source
 * value; it backs the repository's signedIn flow.
 */
package com.alsarix.client.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow<String?> → Flow<Boolean>: emits whether the string is non-blank. */
internal class NotBlankFlow(private val source: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { value ->
            collector.emit(!value.isNullOrBlank())
        }
    }
}

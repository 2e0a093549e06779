/*
 * Returns null for any argument and can serve as a default content-type function.
 */
package com.alsarix.client.ui.crash

object RecentStripContentTypeDefault : (Any?) -> Nothing? {
    override fun invoke(obj: Any?): Nothing? = null
}

package com.alsarix.client.ui.cosmetics

// Default item lambda for the list: yields no value for any item.
class KindTabDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    /**
     * Stateless, so the single shared instance serves every list.
     */
    companion object {
        @JvmField
        val INSTANCE = KindTabDefaultContentType()
    }
}

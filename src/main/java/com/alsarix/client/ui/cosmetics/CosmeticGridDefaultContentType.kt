package com.alsarix.client.ui.cosmetics

// Default item lambda for the grid: yields no value for any item.
class CosmeticGridDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    /**
     * Stateless, so one shared instance serves every grid caller.
     */
    companion object {
        @JvmField
        val INSTANCE = CosmeticGridDefaultContentType()
    }
}

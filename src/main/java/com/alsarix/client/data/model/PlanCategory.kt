package com.alsarix.client.data.model

/**
 * The bucket every plan falls into, identified by its [wire] value.
 *
 * An unrecognized wire value must NOT throw: [from] falls back to [OTHER].
 */
enum class PlanCategory(val wire: String) {
    UNLIMITED("unlimited"),
    MONTH_1("month_1"),
    MONTH_2("month_2"),
    MONTH_3("month_3"),
    OTHER("other");

    companion object {
        /**
         * A null wire value matches no entry either, so it also yields OTHER.
         */
        fun from(wire: String?): PlanCategory =
            entries.find { it.wire == wire } ?: OTHER
    }
}

/*
 * compareValues from the Kotlin standard library, where null sorts before any value.
 */
package com.app.mlounge.data.providers

object ComparisonUtils {
    @JvmStatic
    fun compareValues(first: Comparable<*>?, second: Comparable<*>?): Int = kotlin.comparisons.compareValues(first, second)
}

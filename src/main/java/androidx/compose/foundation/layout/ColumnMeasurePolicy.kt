/*
 * Measures a vertical stack of children and answers intrinsic-size queries for it, with the two
 * constructor fields as its only state. In a, the packed constraints are unpacked and passed to
 * b.m, height bounds first, with a spacing value, an empty slot array and this policy. The four
 * intrinsic methods follow one pattern: each turns verticalArrangement.a() into spacePx through
 * the scope's h0, returns 0 when there are no children, and reads each child's weight as
 * b.k(b.j(child)). A weight of 0 means a fixed-size child, and a positive weight claims a share of
 * the space left over. d builds constraints for each child, and j wraps the final sizes into a
 * MeasureResult.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.layout

/**
 * Equality and hashing depend only on verticalArrangement and horizontalAlignment, so two
 * instances built from equal arguments compare equal.
 */
class ColumnMeasurePolicy(
    @JvmField val verticalArrangement: g,
    @JvmField val horizontalAlignment: androidx.compose.ui.BiasAlignment.Horizontal
) : androidx.compose.ui.layout.q0, r0 {

    override fun a(
        scope: androidx.compose.ui.layout.s0,
        measurables: List<*>,
        constraints: Long
    ): androidx.compose.ui.layout.MeasureResult {
        // Each bound is read by wrapping the packed Long in the Constraints value class again. b.m
        // receives these as minHeight, minWidth, maxHeight, maxWidth, so swapping any of these
        // locals changes what b.m sees.
        val minHeight = androidx.compose.ui.unit.Constraints(constraints).minHeight
        val minWidth = androidx.compose.ui.unit.Constraints(constraints).minWidth
        val maxHeight = androidx.compose.ui.unit.Constraints(constraints).maxHeight
        val maxWidth = androidx.compose.ui.unit.Constraints(constraints).maxWidth

        val scopeObj = scope
        val spacePx = scopeObj.h0(this.verticalArrangement.a())
        // The array starts with one null slot per measurable and is exactly measurables.size long,
        // the same count passed as the last argument to b.m.
        val arr = arrayOfNulls<androidx.compose.ui.layout.c1>(measurables.size)

        return b.m(
            this,
            minHeight,
            minWidth,
            maxHeight,
            maxWidth,
            spacePx,
            scope,
            measurables,
            arr,
            measurables.size
        )
    }

    // Cross-axis intrinsic: unweighted children are sized first, the remaining height is then shared among weighted ones.
    override fun b(
        scope: androidx.compose.ui.layout.s,
        measurables: List<*>,
        width: Int
    ): Int {
        val spacePx = scope.h0(this.verticalArrangement.a())
        // Returning early keeps the (size - 1) * spacePx term below from going negative when there
        // are no children.
        if (measurables.isEmpty()) {
            return 0
        }

        val availableWidth = width
        // The parameter named width serves here as the available height. The gaps between n
        // children, (n - 1) * spacePx, are reserved up front but never more than that limit. For
        // example, 3 children with spacePx 4 and width 100 reserve 8.
        val maxWidth = Math.min((measurables.size - 1) * spacePx, availableWidth)

        var totalHeight = maxWidth
        var result = 0
        var weightSum = 0f

        val size = measurables.size
        var idx = 0
        while (idx < size) {
            val item = measurables[idx] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)

            // Children with weight 0 are sized first at their own max intrinsic height, capped by
            // what is left. A negative weight matches neither branch, so that child adds nothing.
            // For example, with 8 of 100 already reserved, a child reporting 50 keeps 50 and
            // totalHeight becomes 58. An unbounded limit of Int.MAX_VALUE skips the subtraction.
            if (weightVal == 0f) {
                val availableHeight = if (availableWidth == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    availableWidth - totalHeight
                }
                val height = item.maxIntrinsicHeight(Int.MAX_VALUE)
                val heightClamped = Math.min(height, availableHeight)
                totalHeight += heightClamped
                val width = item.minIntrinsicWidth(heightClamped)
                result = Math.max(result, width)
            } else if (weightVal > 0f) {
                weightSum += weightVal
            }
            idx++
        }

        // This is the leftover height per unit of weight, never below 0, rounded. Continuing the
        // example, weights 1 and 3 give weightSum 4, and 100 - 58 = 42 leaves 42 / 4 = 10.5, which
        // rounds to 11. When the limit is unbounded, the share stays Int.MAX_VALUE.
        val weightedHeight = if (weightSum == 0f) {
            0
        } else {
            if (availableWidth == Int.MAX_VALUE) {
                Int.MAX_VALUE
            } else {
                val remaining = Math.max(availableWidth - totalHeight, 0)
                Math.round(remaining / weightSum)
            }
        }

        val size2 = measurables.size
        var idx2 = 0
        while (idx2 < size2) {
            val item = measurables[idx2] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)
            if (weightVal > 0f) {
                // Each weighted child is asked for its width at its share of the leftover height:
                // with 11 per unit, weights 1 and 3 are asked at 11 and 33. Int.MAX_VALUE is
                // passed through unscaled.
                val targetHeight = if (weightedHeight == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    Math.round(weightedHeight * weightVal)
                }
                val width = item.minIntrinsicWidth(targetHeight)
                result = Math.max(result, width)
            }
            idx2++
        }

        // The result is the largest width any child reported in either pass.
        return result
    }

    override fun c(
        size: Int,
        scope: androidx.compose.ui.layout.s0,
        sizes: IntArray,
        out: IntArray
    ) {
        this.verticalArrangement.b(size, scope, sizes, out)
    }

    override fun d(
        minHeight: Int,
        maxHeight: Int,
        maxWidth: Int,
        fit: Boolean
    ): Long {
        // Child constraints always allow widths from 0 up to maxWidth, while the height range is
        // passed through. With fit set, Constraints.fitPrioritizingHeight adjusts values that
        // cannot be represented, keeping the height bounds in preference to the width. The packed
        // Long is returned.
        val constraint = if (!fit) {
            androidx.compose.ui.unit.Constraints(0, maxWidth, minHeight, maxHeight).value
        } else {
            androidx.compose.ui.unit.Constraints.fitPrioritizingHeight(0, maxWidth, minHeight, maxHeight).value
        }
        return constraint
    }

    // Main-axis intrinsic: unweighted children are summed, weighted ones are scaled by their weight.
    override fun e(
        scope: androidx.compose.ui.layout.s,
        measurables: List<*>,
        width: Int
    ): Int {
        val spacePx = scope.h0(this.verticalArrangement.a())
        if (measurables.isEmpty()) {
            return 0
        }

        var idx = 0
        val size = measurables.size
        var maxScaled = 0
        var minSum = 0
        var weightSum = 0f

        while (idx < size) {
            val item = measurables[idx] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)
            // Every child, weighted or not, is queried at the same width before its weight is
            // checked.
            val itemHeight = item.minIntrinsicHeight(width)

            if (weightVal == 0f) {
                minSum += itemHeight
            } else if (weightVal > 0f) {
                weightSum += weightVal
                // A weighted child's height divided by its weight is the height one unit of weight
                // needs. The largest such value is later multiplied by weightSum, so every
                // weighted child receives at least its own height.
                val scaled = Math.round(itemHeight / weightVal)
                maxScaled = Math.max(maxScaled, scaled)
            }
            idx++
        }

        // For example, an unweighted child of 10, a child of 30 with weight 1 and one of 20 with
        // weight 2 give maxScaled = max(30, 10) = 30 and weightSum 3, so 30 * 3 + 10 = 100. With
        // spacePx 4, the return adds 2 * 4, giving 108.
        val totalHeight = Math.round(maxScaled * weightSum) + minSum
        return totalHeight + (measurables.size - 1) * spacePx
    }

    /**
     * Same algorithm as b, except each child is queried through maxIntrinsicWidth instead of minIntrinsicWidth; keep the two in
     * step.
     */
    override fun g(
        scope: androidx.compose.ui.layout.s,
        measurables: List<*>,
        width: Int
    ): Int {
        val spacePx = scope.h0(this.verticalArrangement.a())
        if (measurables.isEmpty()) {
            return 0
        }

        val availableWidth = width
        val maxWidth = Math.min((measurables.size - 1) * spacePx, availableWidth)

        var totalHeight = maxWidth
        var result = 0
        var weightSum = 0f

        val size = measurables.size
        var idx = 0
        while (idx < size) {
            val item = measurables[idx] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)

            if (weightVal == 0f) {
                val availableHeight = if (availableWidth == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    availableWidth - totalHeight
                }
                val height = item.maxIntrinsicHeight(Int.MAX_VALUE)
                val heightClamped = Math.min(height, availableHeight)
                totalHeight += heightClamped
                val width = item.maxIntrinsicWidth(heightClamped)
                result = Math.max(result, width)
            } else if (weightVal > 0f) {
                weightSum += weightVal
            }
            idx++
        }

        val weightedHeight = if (weightSum == 0f) {
            0
        } else {
            if (availableWidth == Int.MAX_VALUE) {
                Int.MAX_VALUE
            } else {
                val remaining = Math.max(availableWidth - totalHeight, 0)
                Math.round(remaining / weightSum)
            }
        }

        val size2 = measurables.size
        var idx2 = 0
        while (idx2 < size2) {
            val item = measurables[idx2] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)
            if (weightVal > 0f) {
                val targetHeight = if (weightedHeight == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    Math.round(weightedHeight * weightVal)
                }
                val width = item.maxIntrinsicWidth(targetHeight)
                result = Math.max(result, width)
            }
            idx2++
        }

        return result
    }

    /**
     * Same algorithm as e, except child heights come from maxIntrinsicHeight instead of minIntrinsicHeight; keep the two in step.
     */
    override fun h(
        scope: androidx.compose.ui.layout.s,
        measurables: List<*>,
        width: Int
    ): Int {
        val spacePx = scope.h0(this.verticalArrangement.a())
        if (measurables.isEmpty()) {
            return 0
        }

        var idx = 0
        val size = measurables.size
        var maxScaled = 0
        var sum = 0
        var weightSum = 0f

        while (idx < size) {
            val item = measurables[idx] as androidx.compose.ui.layout.IntrinsicMeasurable
            val weight = b.j(item)
            val weightVal = b.k(weight)
            val height = item.maxIntrinsicHeight(width)

            if (weightVal == 0f) {
                sum += height
            } else if (weightVal > 0f) {
                weightSum += weightVal
                val scaled = Math.round(height / weightVal)
                maxScaled = Math.max(maxScaled, scaled)
            }
            idx++
        }

        val totalHeight = Math.round(maxScaled * weightSum) + sum
        return totalHeight + (measurables.size - 1) * spacePx
    }

    override fun f(placeable: androidx.compose.ui.layout.c1): Int {
        return placeable.w
    }

    override fun i(placeable: androidx.compose.ui.layout.c1): Int {
        return placeable.e
    }

    override fun j(
        placeables: Array<androidx.compose.ui.layout.c1?>,
        scope: androidx.compose.ui.layout.s0,
        outPositions: IntArray,
        widthOut: Int,
        heightOut: Int
    ): androidx.compose.ui.layout.MeasureResult {
        // u receives the placeables, this policy, heightOut, the scope and outPositions. scope.r
        // is then given heightOut before widthOut, the reverse of this method's parameter order,
        // along with an empty map.
        val policy = u(placeables, this, heightOut, scope, outPositions)
        return scope.r(heightOut, widthOut, emptyMap<Any?, Any?>(), policy)
    }

    override fun equals(other: Any?): Boolean {
        // Identity matches return true at once, and any object that is not a ColumnMeasurePolicy,
        // including null, is unequal.
        if (this === other) return true
        if (other !is ColumnMeasurePolicy) return false
        return this.verticalArrangement == other.verticalArrangement && this.horizontalAlignment == other.horizontalAlignment
    }

    /**
     * hashCode reads horizontalAlignment.bias while equals compares horizontalAlignment itself, so
     * alignments that compare equal must agree on bias.
     */
    override fun hashCode(): Int {
        return this.horizontalAlignment.bias.hashCode() + this.verticalArrangement.hashCode() * 31
    }

    override fun toString(): String {
        return "ColumnMeasurePolicy(verticalArrangement=" + this.verticalArrangement + ", horizontalAlignment=" + this.horizontalAlignment + ')'
    }
}

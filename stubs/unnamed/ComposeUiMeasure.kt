// Stand-in for Compose UI's modifier-node measuring and semantics: modifier elements and nodes,
// the layout-modifier and semantics-modifier interfaces, Constraints packed in a Long
// (ConstraintsUtil), the measure scope's layout() result, the scroll container's constraint
// check and placement, and the semantics configuration with its keys and actions.
package unnamed

abstract class ModifierElement {
    abstract fun create(): ModifierNode
    abstract fun update(node: ModifierNode)
}

open class ModifierNode

interface IntrinsicScope

interface MeasurableNode {
    fun minIntrinsicWidth(height: Int): Int
    fun maxIntrinsicWidth(height: Int): Int
    fun minIntrinsicHeight(width: Int): Int
    fun maxIntrinsicHeight(width: Int): Int
    fun measure(constraints: Long): LayoutPlaceable
}

interface MeasuringNode {
    fun minIntrinsicWidth(scope: IntrinsicScope, measurable: MeasurableNode, h: Int): Int
    fun maxIntrinsicWidth(scope: IntrinsicScope, measurable: MeasurableNode, h: Int): Int
    fun minIntrinsicHeight(scope: IntrinsicScope, measurable: MeasurableNode, w: Int): Int
    fun maxIntrinsicHeight(scope: IntrinsicScope, measurable: MeasurableNode, w: Int): Int
    fun measure(scope: MeasureContext, measurable: MeasurableNode, constraints: Long): MeasureOutcome
}

interface SemanticsNode {
    fun applySemantics(semantics: SemanticsConfig)
}

// The measure result: size and the block that places the children.
class MeasureOutcome(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val placementBlock: (Any?) -> Any?,
)

open class MeasureContext : IntrinsicScope {
    fun layout(width: Int, height: Int, alignmentLines: Map<*, *>, placementBlock: (Any?) -> Any?): MeasureOutcome =
        MeasureOutcome(width, height, placementBlock)
}

object EmptyMapHolder : AbstractMap<Any?, Any?>() {
    override val entries: Set<Map.Entry<Any?, Any?>> = emptySet()
}

// Constraints: minWidth, maxWidth, minHeight, maxHeight, 16 bits each (max width in the high
// bits); 0xFFFF stands for Int.MAX_VALUE (no bound).
object ConstraintsUtil {
    private const val NONE = 0xFFFF

    private fun field(constraints: Long, index: Int): Int {
        val value = ((constraints ushr (48 - index * 16)) and 0xFFFFL).toInt()
        return if (value == NONE) Int.MAX_VALUE else value
    }

    private fun encode(value: Int): Long {
        if (value == Int.MAX_VALUE) {
            return NONE.toLong()
        }
        require(value in 0 until NONE) { "Constraint value $value out of range" }
        return value.toLong()
    }

    @JvmStatic
    fun minWidth(constraints: Long): Int = field(constraints, 0)

    @JvmStatic
    fun maxWidth(constraints: Long): Int = field(constraints, 1)

    @JvmStatic
    fun minHeight(constraints: Long): Int = field(constraints, 2)

    @JvmStatic
    fun maxHeight(constraints: Long): Int = field(constraints, 3)

    // Constraints.copy with defaults: each set bit of mask (minWidth, maxWidth, minHeight,
    // maxHeight) keeps that value from constraints.
    @JvmStatic
    fun copy(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int, mask: Int, constraints: Long): Long {
        val values = intArrayOf(minWidth, maxWidth, minHeight, maxHeight)
        var packed = 0L
        for (i in 0 until 4) {
            val value = if ((mask and (1 shl i)) != 0) field(constraints, i) else values[i]
            packed = packed or (encode(value) shl (48 - i * 16))
        }
        return packed
    }
}

enum class ScrollOrientation { Vertical, Horizontal }

object ScrollChecks {
    // A scroll container may not be measured without a bound on its scrolled axis.
    @JvmStatic
    fun checkConstraints(constraints: Long, orientation: ScrollOrientation) {
        if (orientation == ScrollOrientation.Vertical) {
            check(ConstraintsUtil.maxHeight(constraints) != Int.MAX_VALUE) {
                "Vertically scrollable component was measured with an infinity maximum height constraints, which is disallowed."
            }
        } else {
            check(ConstraintsUtil.maxWidth(constraints) != Int.MAX_VALUE) {
                "Horizontally scrollable component was measured with an infinity maximum width constraints, which is disallowed."
            }
        }
    }
}

// Places the scrolled child at minus the scroll value, clamped to 0..scrollRange.
class ScrollPlacementBlock(
    @JvmField val node: IntrinsicSizeModifier,
    @JvmField val scrollRange: Int,
    @JvmField val placeable: LayoutPlaceable,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val scroll = node.modifierState.value.coerceIn(0, scrollRange)
        val x = if (node.vertical) 0 else -scroll
        val y = if (node.vertical) -scroll else 0
        PlacementContext.place(p1 as PlacementContext?, placeable, x, y)
        return Unit
    }
}

// kind 0 reads the scroll value, kind 1 the maximum.
class ScrollValueGetter(@JvmField val node: IntrinsicSizeModifier, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? =
        if (kind == 0) node.modifierState.value.toFloat() else node.modifierState.maxValue.toFloat()
}

class AxisRange(@JvmField val value: () -> Any?, @JvmField val maxValue: () -> Any?)

class SemanticsKey(@JvmField val name: String) {
    override fun toString(): String = "SemanticsKey: $name"
}

object SemanticsKeys {
    @JvmField
    val HORIZONTAL_SCROLL_AXIS_RANGE = SemanticsKey("HorizontalScrollAxisRange")

    @JvmField
    val VERTICAL_SCROLL_AXIS_RANGE = SemanticsKey("VerticalScrollAxisRange")
}

object ActionKeys {
    @JvmField
    val layoutResultKey = SemanticsKey("GetTextLayoutResult")
}

class ActionEntry(@JvmField val label: String?, @JvmField val action: Any?)

// A property reference of the semantics accessors (name only).
class PropertyRef(@JvmField val name: String)

object SemanticsAccessors {
    @JvmField
    val PROPERTIES: Array<PropertyRef> = arrayOf(
        "stateDescription", "progressBarRangeInfo", "paneTitle", "liveRegion", "focused", "isContainer",
        "isTraversalGroup", "isTraversalIndex", "role", "testTag", "text", "textSelectionRange",
        "horizontalScrollAxisRange", "verticalScrollAxisRange",
    ).map { PropertyRef(it) }.toTypedArray()

    // Called before the accessors are used; they need no set-up here.
    @JvmStatic
    fun prepare(semantics: SemanticsConfig) {
    }
}

class SemanticsConfig {
    private val values = LinkedHashMap<SemanticsKey, Any?>()

    fun set(key: SemanticsKey, value: Any?) {
        values[key] = value
    }

    fun getOrNull(key: SemanticsKey): Any? = values[key]
}

class SemanticsNodeInfo(@JvmField val config: SemanticsConfig)

// A text layout result handed out through the layout-result action.
open class LayoutResult

open class LayoutConfig

// Stand-in for Compose UI's layout coordinates: the LayoutCoordinates interface (LayoutCoords),
// node coordinators (CoordinatorNode) chained through wrappedBy with integer positions, lookahead
// delegates (LookaheadNode), placeables and the placement scope, packed Offset/IntOffset
// arithmetic (Offsets, IntOffsets, OffsetRounding) and the bounding rect (Bounds). Positions are
// plain translations: no layers, no rotation or scale.
package unnamed

interface LayoutCoords {
    fun transformToScreen(matrix: FloatArray)
    fun getSize(): Long
    fun getParentCoordinatesOrNull(): LayoutCoords?
    fun getParentCoordinates(): LayoutCoords?
    fun localBoundingBoxOf(sourceCoordinates: LayoutCoords, clipBounds: Boolean): Bounds
    fun isAttached(): Boolean
    fun localToRoot(relativeToLocal: Long): Long
    fun localPositionOf(sourceCoordinates: LayoutCoords, relativeToSource: Long): Long
    fun rootToLocal(relativeToWindow: Long): Long
    fun localToWindow(relativeToLocal: Long): Long
    fun windowToLocal(relativeToWindow: Long): Long
    fun windowToRoot(relativeToWindow: Long): Long
    fun isPlacedUnderMotionFrame(): Boolean
    fun transformFrom(sourceCoordinates: LayoutCoords, relativeToSource: Long, rootCoordinate: Boolean): Long

    // isAttached and localPositionOf under their other names
    fun F(): Boolean = isAttached()

    fun c0(sourceCoordinates: LayoutCoords, relativeToSource: Long): Long = localPositionOf(sourceCoordinates, relativeToSource)
}

class Bounds(
    @JvmField val left: Float,
    @JvmField val top: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float,
)

// Offset: x float bits high, y float bits low.
object Offsets {
    @JvmStatic
    fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

    @JvmStatic
    fun x(offset: Long): Float = Float.fromBits((offset shr 32).toInt())

    @JvmStatic
    fun y(offset: Long): Float = Float.fromBits((offset and 0xffffffffL).toInt())

    @JvmStatic
    fun plus(first: Long, second: Long): Long = pack(x(first) + x(second), y(first) + y(second))

    @JvmStatic
    fun minus(first: Long, second: Long): Long = pack(x(first) - x(second), y(first) - y(second))
}

// IntOffset: x int high, y int low.
object IntOffsets {
    @JvmStatic
    fun pack(x: Int, y: Int): Long = (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)

    @JvmStatic
    fun x(offset: Long): Int = (offset shr 32).toInt()

    @JvmStatic
    fun y(offset: Long): Int = (offset and 0xffffffffL).toInt()

    @JvmStatic
    fun plus(first: Long, second: Long): Long = pack(x(first) + x(second), y(first) + y(second))

    @JvmStatic
    fun minus(first: Long, second: Long): Long = pack(x(first) - x(second), y(first) - y(second))
}

object OffsetRounding {
    // Offset → IntOffset, each axis rounded to the nearest int.
    @JvmStatic
    fun round(offset: Long): Long = IntOffsets.pack(Math.round(Offsets.x(offset)), Math.round(Offsets.y(offset)))
}

object StateErrors {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

// A measured child: its size and the position it was placed at (an IntOffset).
open class LayoutPlaceable {
    @JvmField
    var width: Int = 0

    @JvmField
    var height: Int = 0

    @JvmField
    var position: Long = 0L
}

object PlacementContext {
    @JvmStatic
    fun place(scope: PlacementContext?, placeable: LayoutPlaceable, x: Int, y: Int) {
        placeable.position = IntOffsets.pack(x, y)
    }
}

class CoordinatorTail {
    @JvmField
    var attached: Boolean = false
}

// A node coordinator: placed at an integer position inside the coordinator that wraps it.
open class CoordinatorNode(@JvmField val layoutNode: LayoutTreeNode) : LayoutCoords {
    @JvmField
    var wrappedBy: CoordinatorNode? = null

    @JvmField
    var position: Long = 0L

    @JvmField
    var width: Int = 0

    @JvmField
    var height: Int = 0

    @JvmField
    var lookaheadNode: LookaheadNode? = null

    @JvmField
    var coordinatesUsed: Boolean = false

    private val tail = CoordinatorTail()

    fun getTail(): CoordinatorTail = tail

    fun getLookaheadNode(): LookaheadNode? = lookaheadNode

    fun onCoordinatesUsed() {
        coordinatesUsed = true
    }

    private fun depth(): Int {
        var count = 0
        var current = wrappedBy
        while (current != null) {
            count++
            current = current.wrappedBy
        }
        return count
    }

    fun findCommonAncestor(other: CoordinatorNode): CoordinatorNode {
        var first: CoordinatorNode = this
        var second: CoordinatorNode = other
        var firstDepth = first.depth()
        var secondDepth = second.depth()
        while (firstDepth > secondDepth) {
            first = first.wrappedBy!!
            firstDepth--
        }
        while (secondDepth > firstDepth) {
            second = second.wrappedBy!!
            secondDepth--
        }
        while (first !== second) {
            first = first.wrappedBy ?: throw IllegalArgumentException("layouts are not part of the same hierarchy")
            second = second.wrappedBy ?: throw IllegalArgumentException("layouts are not part of the same hierarchy")
        }
        return first
    }

    // This coordinator's position in the given ancestor, as an IntOffset.
    private fun positionIn(ancestor: CoordinatorNode): Long {
        var sum = 0L
        var current: CoordinatorNode = this
        while (current !== ancestor) {
            sum = IntOffsets.plus(sum, current.position)
            current = current.wrappedBy!!
        }
        return sum
    }

    private fun root(): CoordinatorNode {
        var current: CoordinatorNode = this
        while (true) {
            current = current.wrappedBy ?: return current
        }
    }

    private fun toOffset(intOffset: Long): Long =
        Offsets.pack(IntOffsets.x(intOffset).toFloat(), IntOffsets.y(intOffset).toFloat())

    override fun transformToScreen(matrix: FloatArray) {
        val offset = localToRoot(0L)
        // a translation applied after the matrix (column-major 4x4)
        matrix[12] += Offsets.x(offset)
        matrix[13] += Offsets.y(offset)
    }

    override fun getSize(): Long = IntOffsets.pack(width, height)

    override fun getParentCoordinatesOrNull(): LayoutCoords? = wrappedBy

    override fun getParentCoordinates(): LayoutCoords? = (layoutNode.nodes.outer as CoordinatorNode?)?.wrappedBy

    override fun localBoundingBoxOf(sourceCoordinates: LayoutCoords, clipBounds: Boolean): Bounds {
        val topLeft = localPositionOf(sourceCoordinates, 0L)
        val size = sourceCoordinates.getSize()
        val left = Offsets.x(topLeft)
        val top = Offsets.y(topLeft)
        return Bounds(left, top, left + IntOffsets.x(size), top + IntOffsets.y(size))
    }

    override fun isAttached(): Boolean = tail.attached

    override fun localToRoot(relativeToLocal: Long): Long = Offsets.plus(relativeToLocal, toOffset(positionIn(root())))

    override fun localPositionOf(sourceCoordinates: LayoutCoords, relativeToSource: Long): Long =
        transformFrom(sourceCoordinates, relativeToSource, true)

    override fun rootToLocal(relativeToWindow: Long): Long = Offsets.minus(relativeToWindow, toOffset(positionIn(root())))

    // The root sits at the window origin.
    override fun localToWindow(relativeToLocal: Long): Long = localToRoot(relativeToLocal)

    override fun windowToLocal(relativeToWindow: Long): Long = rootToLocal(relativeToWindow)

    override fun windowToRoot(relativeToWindow: Long): Long = relativeToWindow

    override fun isPlacedUnderMotionFrame(): Boolean = false

    override fun transformFrom(sourceCoordinates: LayoutCoords, relativeToSource: Long, rootCoordinate: Boolean): Long {
        val source = if (sourceCoordinates is NodeCoordinates) sourceCoordinates.nodeCoordinator.coordinator else sourceCoordinates as CoordinatorNode
        val ancestor = findCommonAncestor(source)
        val difference = IntOffsets.minus(source.positionIn(ancestor), positionIn(ancestor))
        return Offsets.plus(relativeToSource, toOffset(difference))
    }
}

// The lookahead delegate of a coordinator; its coordinates are a NodeCoordinates over it.
open class LookaheadNode(@JvmField val coordinator: CoordinatorNode) : LayoutPlaceable() {
    @JvmField
    val coordinates: NodeCoordinates = NodeCoordinates(this)

    @JvmField
    var placedUnderMotionFrame: Boolean = false

    init {
        coordinator.lookaheadNode = this
    }

    // Sum of the positions from this delegate up to the ancestor; positions placed under the
    // motion frame are left out when asked.
    fun positionIn(ancestor: LookaheadNode, excludeMotionFrame: Boolean): Long {
        var sum = 0L
        var current: LookaheadNode = this
        while (current !== ancestor) {
            if (!current.placedUnderMotionFrame || !excludeMotionFrame) {
                sum = IntOffsets.plus(sum, current.position)
            }
            current = current.coordinator.wrappedBy!!.getLookaheadNode()!!
        }
        return sum
    }
}

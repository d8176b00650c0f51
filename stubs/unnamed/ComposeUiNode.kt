// Stand-in for Compose UI's layout-node internals: the layout node and its modifier chain
// (LayoutTreeNode, TreeNode, ChainNode, DelegatingNode, PositionAwareNode), the growable vector
// (GrowableArray, MutableVector), depth-sorted node sets (NodeSet, NodeComparators), the node
// helpers (CoreUtils), the holder of one set (MergedBox) and the red-black interval tree nodes
// (IntervalNode, IntervalEntry, EmptyIntervals). Plain data; nothing is measured or drawn here.
package unnamed

import java.util.TreeSet

// A vector of items over a backing array that grows by doubling and keeps the array's element type.
class GrowableArray(@JvmField var size: Int, items: Array<out Any?>) {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    var items: Array<Any?> = items as Array<Any?>

    fun add(element: Any?): Boolean {
        if (size == items.size) {
            items = items.copyOf(Math.max(16, size * 2))
        }
        items[size++] = element
        return true
    }

    fun clear() {
        for (i in 0 until size) {
            items[i] = null
        }
        size = 0
    }
}

object CoreUtils {
    // The coordinator a node of the given kind is attached to.
    @JvmStatic
    fun requireCoordinator(node: ChainNode, kind: Int): LayoutCoords =
        checkNotNull(node.coordinator) { "node of kind $kind has no coordinator" }

    // Removes and returns the last node of the stack, or null when there is none.
    @JvmStatic
    fun popOrNull(stack: GrowableArray?): ChainNode? {
        if (stack == null || stack.size == 0) {
            return null
        }
        val index = stack.size - 1
        val node = stack.items[index] as ChainNode?
        stack.items[index] = null
        stack.size = index
        return node
    }
}

object NodeComparators {
    // Deeper nodes first; nodes of one depth by identity hash.
    @JvmField
    val BY_DEPTH: Comparator<Any?> = Comparator { a, b ->
        val first = a as TreeNode
        val second = b as TreeNode
        val byDepth = second.depth.compareTo(first.depth)
        if (byDepth != 0) byDepth else System.identityHashCode(first).compareTo(System.identityHashCode(second))
    }
}

open class TreeNode {
    // The owner the node is attached to; null while detached.
    @JvmField
    var host: Any? = null

    @JvmField
    var depth: Int = 0
}

enum class LayoutPhase { Measuring, LookaheadMeasuring, LayingOut, LookaheadLayingOut, Idle }

class LayoutDelegate {
    @JvmField
    var phase: LayoutPhase = LayoutPhase.Idle

    @JvmField
    var measurePending: Boolean = false

    @JvmField
    var layoutPending: Boolean = false
}

// The modifier chain of a layout node: the head node and the outermost coordinator.
class NodeChain {
    @JvmField
    var head: Any? = null

    @JvmField
    var outer: Any? = null
}

open class LayoutTreeNode : TreeNode() {
    @JvmField
    var attachCount: Int = 0

    @JvmField
    val layoutDelegate: LayoutDelegate = LayoutDelegate()

    @JvmField
    var isDeactivated: Boolean = false

    @JvmField
    var placed: Boolean = false

    @JvmField
    var needsPositionDispatch: Boolean = false

    @JvmField
    val nodes: NodeChain = NodeChain()

    private val childNodes = GrowableArray(0, arrayOfNulls<LayoutTreeNode>(16))

    val nodeChain: NodeChain
        get() = nodes

    fun isMeasurePending(): Boolean = layoutDelegate.measurePending

    fun isLayoutPending(): Boolean = layoutDelegate.layoutPending

    fun isPlaced(): Boolean = placed

    fun children(): GrowableArray = childNodes
}

// One node of a modifier chain: its own kind bits, the kinds of itself and every node after
// it, the next node and the coordinator it is attached to.
open class ChainNode {
    @JvmField
    var kinds: Int = 0

    @JvmField
    var aggregateKinds: Int = 0

    @JvmField
    var child: ChainNode? = null

    @JvmField
    var coordinator: LayoutCoords? = null
}

// A node that hands its work to a chain of delegates.
open class DelegatingNode : ChainNode() {
    @JvmField
    var delegate: ChainNode? = null
}

interface PositionAwareNode {
    fun onGloballyPositioned(coordinates: LayoutCoords)
}

// A set of nodes kept in depth order.
class NodeSet {
    private val set = TreeSet<Any?>(NodeComparators.BY_DEPTH)

    fun add(node: TreeNode): Boolean = set.add(node)

    fun contains(node: TreeNode): Boolean = set.contains(node)

    fun isEmpty(): Boolean = set.isEmpty()
}

enum class ChangeKind { First, Second, FirstUnhosted, SecondUnhosted }

// One holder for one value; kind 28 holds a NodeSet.
class MergedBox {
    @JvmField
    val kind: Int

    @JvmField
    var content: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        if (kind == 28) {
            content = NodeSet()
        }
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int, owner: Any?) {
        this.kind = kind
        content = owner
    }

    fun add(node: TreeNode) {
        (content as NodeSet).add(node)
    }
}

open class IntervalEntry(
    @JvmField var start: Float,
    @JvmField var end: Float,
    @JvmField var data: Any?,
)

object EmptyIntervals {
    @JvmField
    val NONE: IntervalEntry = IntervalEntry(Float.MAX_VALUE, Float.MIN_VALUE, null)
}

// A node of the interval tree held by MultiTypeHolder2 kind 18. Missing links point at the
// tree's sentinel (its primary); the sentinel itself points at itself.
class IntervalNode(tree: MultiTypeHolder2, start: Float, end: Float, data: Any?, @JvmField var color: Int) :
    IntervalEntry(start, end, data) {
    @JvmField
    var minStart: Float = start

    @JvmField
    var maxEnd: Float = end

    @JvmField
    var left: IntervalNode

    @JvmField
    var right: IntervalNode

    @JvmField
    var parent: IntervalNode

    init {
        val sentinel = tree.primary as IntervalNode? ?: this
        left = sentinel
        right = sentinel
        parent = sentinel
    }
}

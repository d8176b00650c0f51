// Stand-in for Compose UI internals known by their renamed names: the layout node with its
// layout state, children vector and measure-pass delegates (wq2, cn3, wn3, NodeLayoutState), the
// measurable owners (gi2, x33, z73), weight parent data (ey4), lazy-layout item keys (st2), the
// text field's two coordinates (l06) and the pointer input change (ue4).
package unnamed

// Parent data carrying a weight.
class ey4(@JvmField val a: Float)

// Measurable: U() is its parent data.
interface z73 {
    fun U(): Any?
}

// Lazy layout items: a() count, b(index) key, e(key) index or -1.
interface st2 {
    fun a(): Int
    fun b(index: Int): Any?
    fun e(key: Any?): Int
}

// Two coordinates of a text field: e() the text's, b() the decoration box's; null until placed.
class l06 {
    @JvmField
    var textCoordinates: LayoutCoords? = null

    @JvmField
    var boxCoordinates: LayoutCoords? = null

    fun e(): LayoutCoords? = textCoordinates

    fun b(): LayoutCoords? = boxCoordinates
}

enum class NodeLayoutState { Measuring, LookaheadMeasuring, LayingOut, LookaheadLayingOut, Idle }

class NodeLayoutDelegate {
    @JvmField
    var d: NodeLayoutState = NodeLayoutState.Idle
}

// Vector of children: q is the size.
class wn3 {
    @JvmField
    var items: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var q: Int = 0

    fun add(element: Any?) {
        if (q == items.size) {
            items = items.copyOf(q * 2)
        }
        items[q++] = element
    }
}

class cn3 {
    @JvmField
    val p: wn3 = wn3()

    operator fun get(index: Int): Any? = p.items[index]
}

// Layout node: V its layout delegate, u() the parent, o() the children, l() the lookahead
// measure-pass delegate and m() the measure-pass delegate.
open class wq2 {
    @JvmField
    val V: NodeLayoutDelegate = NodeLayoutDelegate()

    @JvmField
    var parent: wq2? = null

    @JvmField
    var lookaheadPass: Any? = null

    @JvmField
    var measurePass: Any? = null

    private val children = cn3()

    fun u(): wq2? = parent

    fun o(): cn3 = children

    fun l(): Any? = lookaheadPass

    fun m(): Any? = measurePass
}

interface gi2

// A measurable owned by a layout node.
class x33(@JvmField val node: wq2) : gi2 {
    fun O0(): wq2 = node
}

// Pointer input change: c position, g previous position, d pressed, h previously pressed,
// i the pointer type; b() whether it was consumed.
class ue4(
    @JvmField val c: Long,
    @JvmField val g: Long,
    @JvmField val d: Boolean,
    @JvmField val h: Boolean,
    @JvmField val i: Int,
) {
    @JvmField
    var consumed: Boolean = false

    fun b(): Boolean = consumed
}

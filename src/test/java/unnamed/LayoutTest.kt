/*
 * Checks the app's layout and drawing helpers in Robolectric JVM tests. Each test builds small
 * hand-made fakes, feeds them to the code under test and asserts exact results. The fakes include
 * a measurable child, coordinator chains, a recording canvas, a recording Path, a fixed two-line
 * text layout and a word finder. Positions and sizes travel as packed Long values from the off and
 * ioff helpers, so most assertions compare those packed values directly. Tests share no mutable
 * state, and the word finder field only reads fixed arrays.
 */
package unnamed

import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.TextPaint
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.lanvito.kanade.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Robolectric runner supplies working Android classes such as Path, RectF, Layout and View,
 * which the fakes below subclass or create.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    /**
     * Packs a float pair into one Long with Offsets.pack. Assertions compare these Longs, so an
     * expected value must be built the same way rather than from its parts.
     */
    private fun off(x: Float, y: Float) = Offsets.pack(x, y)
    /**
     * Integer counterpart through IntOffsets.pack, used where positions are whole pixels.
     */
    private fun ioff(x: Int, y: Int) = IntOffsets.pack(x, y)

    @Test
    fun scrollerMeasuresChildUnbounded() {
        // The state starts at 0, and the test reads back maxValue, viewport size and content size
        // after one measure pass.
        val state = ScrollerState(0)
        val node = IntrinsicSizeElement(state).create() as IntrinsicSizeModifier
        var asked = 0L
        val child = object : MeasurableNode {
            // Every intrinsic call returns the argument it was given, so an intrinsic result from
            // the modifier shows exactly what size it passed down.
            override fun minIntrinsicWidth(height: Int) = height
            override fun maxIntrinsicWidth(height: Int) = height
            override fun minIntrinsicHeight(width: Int) = width
            override fun maxIntrinsicHeight(width: Int) = width
            // measure always reports 80 by 300 and stores the constraints it received in asked, so
            // the test can see what the modifier forwarded.
            override fun measure(constraints: Long) = LayoutPlaceable().apply { width = 80; height = 300; asked = constraints }
        }
        val scope = MeasureContext()
        // The incoming bounds are 10..100 wide and 20..200 high. Only the fourth value, the height
        // bound 200, reaches the child as Int.MAX_VALUE, as the next assertion checks.
        val outcome = node.measure(scope, child, ConstraintsUtil.copy(10, 100, 20, 200, 0, 0L))
        assertEquals(ConstraintsUtil.copy(10, 100, 20, Int.MAX_VALUE, 0, 0L), asked)
        // The modifier's height is the child's 300 held to the bound 200. maxValue is content
        // minus viewport, 300 - 200 = 100.
        assertEquals(listOf(80, 200, 100, 200, 300), listOf(outcome.width, outcome.height, state.maxValue,
            state.viewportSize.intValue, state.contentSize.intValue))
        // The child echoes its input, so Int.MAX_VALUE from minIntrinsicWidth shows the modifier
        // passed an unbounded height. maxIntrinsicHeight hands the width 50 through unchanged.
        assertEquals(listOf(Int.MAX_VALUE, 50), listOf(node.minIntrinsicWidth(scope, child, 50), node.maxIntrinsicHeight(scope, child, 50)))
        val semantics = SemanticsConfig().also { node.applySemantics(it) }
        // Only the vertical axis range is published to semantics, and the horizontal key stays
        // absent.
        assertTrue(semantics.getOrNull(SemanticsKeys.VERTICAL_SCROLL_AXIS_RANGE) is AxisRange)
        assertNull(semantics.getOrNull(SemanticsKeys.HORIZONTAL_SCROLL_AXIS_RANGE))
        // Measuring when the height bound is already infinite throws IllegalStateException instead
        // of producing a size.
        assertThrows(IllegalStateException::class.java) { node.measure(scope, child, ConstraintsUtil.copy(0, 100, 0, Int.MAX_VALUE, 0, 0L)) }
    }

    @Test
    fun offsetPlacementByKind() {
        val placeable = LayoutPlaceable()
        // invoke returns Unit and places at the negated amount along one axis. Kind 0 moves x to
        // -7 and kind 1 moves y to -7, leaving the other axis at 0.
        assertSame(Unit, OffsetPlacementAction(7, 0, placeable).invoke(null))
        assertEquals(ioff(-7, 0), placeable.position)
        OffsetPlacementAction(7, 1, placeable).invoke(null)
        assertEquals(ioff(0, -7), placeable.position)
    }

    /**
     * Each coordinator gets a fresh LayoutTreeNode, links to its parent through wrappedBy and
     * carries its own offset. attached is set on the tail node, so false models a detached chain.
     */
    private fun coordinator(parent: CoordinatorNode?, x: Int, y: Int, attached: Boolean = true) =
        CoordinatorNode(LayoutTreeNode()).apply { wrappedBy = parent; position = ioff(x, y); getTail().attached = attached }

    /**
     * The lookahead node copies its coordinator's position, so window positions add up along the
     * same offsets.
     */
    private fun lookahead(coordinator: CoordinatorNode) = LookaheadNode(coordinator).apply { position = coordinator.position }

    @Test
    fun nodeCoordinatesPositions() {
        val root = coordinator(null, 0, 0)
        val c0 = coordinator(root, 100, 100)
        val l1 = lookahead(coordinator(c0, 5, 5)).apply { width = 30; height = 40 }
        val c2 = coordinator(c0, 20, 0)
        val l2 = lookahead(c2)
        // getSize packs width into the high 32 bits and height into the low 32: 30 and 40 become
        // (30 shl 32) or 40.
        assertEquals((30L shl 32) or 40L, l1.coordinates.getSize())
        // assertSame requires the parent coordinates to be the very instance a new LookaheadNode
        // over c0 returns, not just an equal one.
        assertSame(lookahead(c0).coordinates, l1.coordinates.getParentCoordinatesOrNull())
        // l1 sits at (100,100) + (5,5) in the window
        assertEquals(off(5f, 5f), l1.coordinates.windowToLocal(off(110f, 110f)))
        // common lookahead ancestor: (20,0) + (2,3) - (5,5); a plain coordinator goes through the root
        assertEquals(off(17f, -2f), l1.coordinates.localPositionOf(l2.coordinates, off(2f, 3f)))
        assertEquals(off(17f, -2f), l1.coordinates.localPositionOf(c2, off(2f, 3f)))
        // two lookahead roots under one plain root: (30,5) + (1,1) - (10,20)
        val a = lookahead(coordinator(root, 10, 20))
        assertEquals(off(21f, -14f), a.coordinates.localPositionOf(lookahead(coordinator(root, 30, 5)).coordinates, off(1f, 1f)))
        val detached = lookahead(coordinator(c0, 0, 0, attached = false))
        // When the chain's tail is not attached, getParentCoordinates throws IllegalStateException
        // with this exact text.
        val error = assertThrows(IllegalStateException::class.java) { detached.coordinates.getParentCoordinates() }
        assertEquals("LayoutCoordinate operations are only valid when isAttached is true", error.message)
    }

    /**
     * Appends its name to the shared log each time onGloballyPositioned runs. Its kind masks use
     * the same 0x100 value given to the delegating node and to the shallow head's aggregate mask.
     */
    private class Recorder(val name: String, val log: MutableList<String>) : ChainNode(), PositionAwareNode {
        init { kinds = 0x100; aggregateKinds = 0x100 }
        override fun onGloballyPositioned(coordinates: LayoutCoords) { log.add(name) }
    }

    /**
     * Builds a tree node that meets every condition the dispatch test later breaks one at a time:
     * attached once, placed and flagged for position dispatch, with the given depth and chain
     * head.
     */
    private fun positioned(depth: Int, head: ChainNode) = LayoutTreeNode().apply {
        this.depth = depth; attachCount = 1; placed = true; needsPositionDispatch = true; nodes.head = head
    }

    @Test
    fun positionDispatchParentsFirstOnceAndFiltered() {
        // Of the seven listed nodes, four each break one condition: a head with no recorder, a
        // pending measure, placed set false, and a LayingOut phase. None of those four logs.
        val log = ArrayList<String>()
        val coords = coordinator(null, 0, 0)
        // All recorders share one root coordinator, so every callback receives the same
        // coordinates.
        fun rec(name: String) = Recorder(name, log).apply { coordinator = coords }
        val delegating = DelegatingNode().apply {
            kinds = 0x100; aggregateKinds = 0x100
            // d3 sits behind a plain chain node of kind 0x1, yet it is still reached and logs
            // before d1.
            delegate = rec("d1").apply { child = ChainNode().apply { kinds = 0x1; child = rec("d3") } }
        }
        val shallow = positioned(1, ChainNode().apply { aggregateKinds = 0x100; child = delegating })
        val child = positioned(2, rec("child"))
        // child is both shallow's child and a separate entry in the list, so the single "child" in
        // the log shows duplicates are told once.
        shallow.children().add(child)
        val holder = MultiTypeHolder(27)
        listOf(shallow, child, positioned(6, ChainNode().apply { kinds = 0x4; aggregateKinds = 0x4 }),
            positioned(2, rec("pending")).apply { layoutDelegate.measurePending = true },
            positioned(5, rec("deep")), positioned(3, rec("unplaced")).apply { placed = false },
            positioned(4, rec("busy")).apply { layoutDelegate.phase = LayoutPhase.LayingOut },
        ).forEach { (holder.primary as GrowableArray).add(it) }
        holder.sortAndDispatch()
        // the parent's walk tells its flagged child and clears its flag, so the child is told once
        assertEquals(listOf("d3", "d1", "child", "deep"), log)
    }

    @Test
    fun changeKindsLandInTheirSets() {
        // A fresh holder built with 14 reports no pending work.
        val holder = MultiTypeHolder2(14)
        assertFalse(holder.hasPendingWork())
        val kinds = listOf(ChangeKind.First, ChangeKind.Second, ChangeKind.FirstUnhosted, ChangeKind.FirstUnhosted,
            ChangeKind.SecondUnhosted, ChangeKind.SecondUnhosted)
        // Nodes 2 and 4 get a null host and every other node has host "owner"; each node's depth
        // equals its index.
        val nodes = kinds.indices.map { i -> TreeNode().also { it.depth = i; it.host = if (i == 2 || i == 4) null else "owner" } }
        nodes.forEachIndexed { i, node -> holder.addItem(node, kinds[i]) }
        val sets = listOf(holder.primary, holder.secondary, holder.tertiary).map { (it as MergedBox).content as NodeSet }
        // Each string marks membership in primary, secondary and tertiary. First lands in primary
        // and tertiary, Second in secondary and tertiary. FirstUnhosted and SecondUnhosted go to
        // primary or secondary alone when the host is null, and only to tertiary when a host is
        // set.
        assertEquals(listOf("101", "011", "100", "001", "010", "001"),
            nodes.map { n -> sets.joinToString("") { if (it.contains(n)) "1" else "0" } })
        // isOrphan is true only for the two nodes added as First and Second, although both have a
        // host.
        assertEquals(listOf(true, true, false, false, false, false), nodes.map { holder.isOrphan(it) })
        assertTrue(holder.hasPendingWork())
    }

    /**
     * Sets the state through V.d and optionally links a parent; these are the two inputs the next
     * test varies.
     */
    private fun wq2With(state: NodeLayoutState, parent: wq2? = null) = wq2().apply { V.d = state; this.parent = parent }

    @Test
    fun nodeTreeAndMapLookups() {
        val states = listOf(wq2With(NodeLayoutState.LookaheadMeasuring), wq2With(NodeLayoutState.LayingOut),
            wq2With(NodeLayoutState.Idle, wq2With(NodeLayoutState.LookaheadLayingOut)), wq2With(NodeLayoutState.Idle))
        // By case: LookaheadMeasuring gives true, LayingOut gives false, Idle under a
        // LookaheadLayingOut parent gives true, and Idle with no parent gives false.
        assertEquals(listOf(true, false, true, false), states.map { AppUtils.isNodeIdle(it) })
        val parent = wq2With(NodeLayoutState.LookaheadMeasuring)
        // Each child carries distinct lookahead and measure markers, so the result shows which one
        // getChildNodes picked.
        for (i in 1..2) parent.o().p.add(wq2().apply { lookaheadPass = "l$i"; measurePass = "m$i" })
        assertEquals(listOf("l1", "l2"), AppUtils.getChildNodes(x33(parent)))
        parent.V.d = NodeLayoutState.Measuring
        // Switching the parent from LookaheadMeasuring to Measuring makes getChildNodes return the
        // measure markers instead.
        assertEquals(listOf("m1", "m2"), AppUtils.getChildNodes(x33(parent)))
        val weight = ey4(2.5f)
        // getModifierNode returns the value from U() only when it is an ey4; the String gives
        // null.
        assertEquals(listOf(weight, null), listOf(weight, "other").map { d -> AppUtils.getModifierNode(object : z73 { override fun U() = d }) })
        // floatValueOrZero reads 2.5 from the ey4 and yields 0 for null.
        assertEquals(listOf(2.5f, 0f), listOf(weight, null).map { AppUtils.floatValueOrZero(it) })
        val layout = l06()
        // With neither set of coordinates assigned, applyTransform returns its input unchanged.
        assertEquals(off(1f, 1f), AppUtils.applyTransform(layout, off(1f, 1f)))
        val root = coordinator(null, 0, 0)
        layout.textCoordinates = coordinator(root, 10, 0)
        layout.boxCoordinates = coordinator(root, 0, 5)
        // a box point seen from the text: (1,1) + (0,5) - (10,0)
        assertEquals(off(-9f, 6f), AppUtils.applyTransform(layout, off(1f, 1f)))
        val keys = listOf("a", "b", "c")
        val items = object : st2 {
            override fun a() = keys.size
            override fun b(index: Int): Any? = keys[index]
            override fun e(key: Any?) = keys.indexOf(key)
        }
        // A key that is found returns its own index whatever index is passed: 1 for b, 2 for c. An
        // unknown key or a null key returns the passed index, 0 and 5.
        assertEquals(listOf(1, 2, 0, 5), listOf(1 to "b", 0 to "c", 0 to "z", 5 to null).map { AppUtils.findIndexOf(it.first, items, it.second) })
        val result = LayoutResult()
        val config = SemanticsConfig()
        // With no action stored under layoutResultKey, firstItem gives null.
        assertNull(AppHelpers.firstItem(SemanticsNodeInfo(config)))
        // The stored action appends result to the list it is handed, and firstItem then returns
        // that same object.
        @Suppress("UNCHECKED_CAST")
        config.set(ActionKeys.layoutResultKey, ActionEntry(null) { list: Any? -> (list as MutableList<Any?>).add(result) })
        assertSame(result, AppHelpers.firstItem(SemanticsNodeInfo(config)))
        val host = HostView()
        host.layoutNodeToHolder[NodeRef(1)] = HolderView()
        host.layoutNodeToHolder[NodeRef(2)] = HolderView()
        // findHolder looks up by the number wrapped in NodeRef. 2 finds the holder stored under
        // NodeRef(2), and 3 has no entry, so it gives null.
        assertSame(host.layoutNodeToHolder.values.last(), AppHelpers.findHolder(host, 2))
        assertNull(AppHelpers.findHolder(host, 3))
    }

    @Test
    fun pointerChangesAndRects() {
        // padding counts for type 1 only: x 105 is inside 100 + 10, x 111 is not
        val changes = listOf(off(105f, 10f) to 1, off(111f, 10f) to 1, off(105f, 10f) to 0, off(5f, -5f) to 0)
        // The last two cases use type 0, where padding does not count. x 105 is already outside
        // the 100-wide bounds, and (5,-5) lies above the top edge.
        assertEquals(listOf(false, true, true, true),
            changes.map { AppUtils.isOutsideBounds(ue4(it.first, 0L, true, true, it.second), ioff(100, 50), off(10f, 10f)) })
        val moved = ue4(off(10f, 20f), off(4f, 5f), true, true, 1)
        moved.consumed = true
        // Passing true gives current minus previous, (10-4, 20-5) = (6,15). Passing false gives 0
        // for this consumed change.
        assertEquals(listOf(off(6f, 15f), 0L), listOf(true, false).map { AppUtils.getScrollOffset(moved, it) })
        val changed = listOf(ue4(0L, 0L, true, false, 1), ue4(0L, 0L, false, true, 1))
        fun flags() = changed.flatMap { listOf(AppUtils.isFresh(it), AppUtils.isReady(it), AppUtils.isDone(it), AppUtils.isStopped(it)) }
        // Before consumption the first change reports fresh and ready, and the second reports done
        // and stopped.
        assertEquals(listOf(true, true, false, false, false, false, true, true), flags())
        changed.forEach { it.consumed = true }
        // Setting consumed clears isFresh and isDone but leaves isReady and isStopped as they
        // were.
        assertEquals(listOf(false, true, false, false, false, false, false, true), flags())
        // Each coordinate is clamped separately: 150 down to 100, and -5 up to 0.
        assertEquals(off(100f, 0f), AppUtils.clampOffset(off(150f, -5f), yq4(0f, 0f, 100f, 50f)))
        // The size is the third value minus the first and the fourth minus the second: 110 - 10 =
        // 100 and 70 - 20 = 50.
        assertEquals(off(100f, 50f), AppUtils.packSize(yq4(10f, 20f, 110f, 70f)))
    }

    @Test
    fun packedArithmetic() {
        val p = off(3f, 4f)
        val q = off(1f, 2f)
        // The length of (3,4) is 5, and its dot product with (1,2) is 3·1 + 4·2 = 11.
        assertEquals(listOf(3f, 4f, 5f, 11f), listOf(AppHelpers.packedX(p), AppHelpers.packedY(p), AppHelpers.lengthPacked(p), AppHelpers.dotPacked(p, q)))
        // The scalar comes first for both times and divide, so dividePacked(2f, p) halves p to
        // (1.5, 2).
        assertEquals(listOf(off(4f, 6f), off(2f, 2f), off(6f, 8f), off(1.5f, 2f)), listOf(AppHelpers.plusPacked(p, q),
            AppHelpers.minusPacked(p, q), AppHelpers.timesPacked(2f, p), AppHelpers.dividePacked(2f, p)))
        // Arguments run from most to least significant byte. FF FF FF FE read as a signed 32-bit
        // value is -2.
        assertEquals(-2, AppHelpers.bytesToInt(-1, -1, -1, -2))
        // clampToInt saturates at the Int limits: -3,000,000,000 becomes Int.MIN_VALUE, while -5
        // passes through unchanged.
        assertEquals(listOf(Int.MAX_VALUE, Int.MIN_VALUE, -5), listOf(Long.MAX_VALUE, -3_000_000_000L, -5L).map { AppHelpers.clampToInt(it) })
        assertEquals(5, AppHelpers.checkedToInt(5L))
        // 2 to the 40th does not fit an Int, so checkedToInt throws instead of truncating.
        assertThrows(IllegalArgumentException::class.java) { AppHelpers.checkedToInt(1L shl 40) }
    }

    @Test
    fun matrixIdentityAndInverse() {
        // Sixteen floats, with the translation in elements 12 and 13, as the matrix further down
        // shows.
        val identity = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
        // The check is exact and needs sixteen entries. A 15-element copy fails, and so does a
        // first entry of 1.0001.
        assertEquals(listOf(true, false, false), listOf(identity, identity.copyOf(15), identity.copyOf().also { it[0] = 1.0001f })
            .map { AppHelpers.isIdentityMatrix(it) })
        // scale by 2, then move by (3,4): the inverse scales by 1/2 and moves by (-1.5,-2)
        val m = floatArrayOf(2f, 0f, 0f, 0f, 0f, 2f, 0f, 0f, 0f, 0f, 1f, 0f, 3f, 4f, 0f, 1f)
        val inv = FloatArray(16)
        assertTrue(AppUtils.invertMatrix(m, inv))
        assertArrayEquals(floatArrayOf(0.5f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 1f, 0f, -1.5f, -2f, 0f, 1f), inv, 1e-6f)
        val untouched = FloatArray(16) { 7f }
        // The upper 2x2 block has rows (1,2) and (2,4), one twice the other, so the determinant is
        // 0. invertMatrix returns false and leaves the sevens in the output as they were.
        assertFalse(AppUtils.invertMatrix(floatArrayOf(1f, 2f, 0f, 0f, 2f, 4f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f), untouched))
        assertArrayEquals(FloatArray(16) { 7f }, untouched, 0f)
        // An output array of 15 floats is refused as well.
        assertFalse(AppUtils.invertMatrix(m, FloatArray(15)))
    }

    /**
     * Records each canvas call as its name followed by its arguments. Packed Long arguments are
     * split into x and y with Offsets, so a size reads as "width height".
     */
    private class CanvasLog : DrawCanvas, z70, fc1 {
        val calls = ArrayList<String>()
        private fun log(name: String, vararg v: Any) {
            calls += (listOf(name) + v.map { if (it is Long) "${Offsets.x(it)} ${Offsets.y(it)}" else "$it" }).joinToString(" ")
        }
        override fun clipRect(l: Float, t: Float, r: Float, b: Float) = log("clipRect", l, t, r, b)
        override fun clipPath(path: PathBuilder) = log("clipPath")
        override fun j(l: Float, t: Float, r: Float, b: Float, paint: id) = log("rect", l, t, r, b)
        override fun e(path: pd, paint: id) = log("path")
        override fun f(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, paint: id) = log("roundRect", l, t, r, b, rx, ry)
        override fun Y0(color: Long, topLeft: Long, size: Long, alpha: Float, style: wn1, colorFilter: Any?, blendMode: Int) =
            log("drawRect", topLeft, size)
        override fun o0(path: pd, color: Long, style: wn1) = log("drawPath")
        override fun p0(color: Long, topLeft: Long, size: Long, radius: Long, style: wn1) = log("drawRoundRect", topLeft, size, radius)
    }

    @Test
    fun outlinesAndTheirDrawing() {
        val size = off(200f, 100f)
        // A radius of 0 yields a plain RectOutline even when the Smooth style is asked for.
        val rect = AppHelpers.outlineFor(size, 0f, CornerStyle.Smooth) as RectOutline
        assertEquals(listOf(200f, 100f), listOf(rect.rect.right, rect.rect.bottom))
        val round = AppHelpers.outlineFor(size, 20f, CornerStyle.Circular) as RoundRectOutline
        // The round rect's corner h holds the radius in both directions, (20,20).
        assertEquals(off(20f, 20f), round.roundRect.h)
        val smooth = AppHelpers.outlineFor(size, 40f, CornerStyle.Smooth) as PathOutline
        val bounds = RectF().also { smooth.path.path.computeBounds(it, true) }
        // The smooth-corner path still spans exactly the 200 by 100 size.
        assertEquals(RectF(0f, 0f, 200f, 100f), bounds)
        val log = CanvasLog()
        val builder = Paths.create()
        listOf(rect, round, smooth).forEach { AppHelpers.clipToOutline(log, it, builder) }
        // A rectangle clips with clipRect, while both the round rect and the path clip with
        // clipPath.
        assertEquals(listOf("clipRect 0.0 0.0 200.0 100.0", "clipPath", "clipPath"), log.calls)
        // The builder is non-empty afterwards, so the round rect is drawn into it before clipping.
        // Without a builder that case throws NullPointerException.
        assertFalse(builder.path.isEmpty)
        assertThrows(NullPointerException::class.java) { AppHelpers.clipToOutline(log, round, null) }
        // An unknown ShapeOutline subclass matches no branch and throws
        // NoWhenBranchMatchedException.
        assertThrows(NoWhenBranchMatchedException::class.java) { AppHelpers.clipToOutline(log, object : ShapeOutline() {}, null) }
        log.calls.clear()
        val path = pd(Path())
        val roundRect = RoundRectBounds(1f, 2f, 11f, 22f, off(3f, 4f), 0L, 0L, off(3f, 4f))
        val outlines = listOf(iz3(yq4(1f, 2f, 3f, 5f)), jz3(roundRect, null), jz3(roundRect, path), hz3(path))
        // drawPainterShape sends iz3 to rect, and jz3 without a path to roundRect with radii 3 and
        // 4 from its corner. jz3 with a path, and hz3, go to path.
        outlines.forEach { AppUtils.drawPainterShape(log, it, id()) }
        // drawPainter works with top-left and size. The iz3 with values 1,2,3,5 becomes size
        // (2,3), and the round rect with edges 1,2,11,22 becomes size (10,20).
        outlines.forEach { AppUtils.drawPainter(log, it, 9L) }
        assertEquals(listOf("rect 1.0 2.0 3.0 5.0", "roundRect 1.0 2.0 11.0 22.0 3.0 4.0", "path", "path",
            "drawRect 1.0 2.0 2.0 3.0", "drawRoundRect 1.0 2.0 10.0 20.0 3.0 3.0", "drawPath", "drawPath"), log.calls)
    }

    /**
     * Records each path command by its letter, with numbers rounded to three decimals and whole
     * values written without a fraction. The fill type is kept locally, so a test can check that
     * it survives.
     */
    private class PathLog : Path() {
        val ops = ArrayList<String>()
        private var type = FillType.WINDING
        private fun add(c: String, vararg v: Float) {
            ops += (listOf(c) + v.map { val r = Math.round(it * 1000f) / 1000f; if (r % 1f == 0f) "${Math.round(r)}" else "%.3f".format(r) }).joinToString(" ")
        }
        override fun reset() { ops += "reset" }
        override fun setFillType(ft: FillType) { type = ft }
        override fun getFillType(): FillType = type
        override fun moveTo(x: Float, y: Float) = add("M", x, y)
        override fun rMoveTo(x: Float, y: Float) = add("m", x, y)
        override fun lineTo(x: Float, y: Float) = add("L", x, y)
        override fun rLineTo(x: Float, y: Float) = add("l", x, y)
        override fun cubicTo(a: Float, b: Float, c: Float, d: Float, e: Float, g: Float) = add("C", a, b, c, d, e, g)
        override fun rCubicTo(a: Float, b: Float, c: Float, d: Float, e: Float, g: Float) = add("c", a, b, c, d, e, g)
        override fun quadTo(a: Float, b: Float, c: Float, d: Float) = add("Q", a, b, c, d)
        override fun rQuadTo(a: Float, b: Float, c: Float, d: Float) = add("q", a, b, c, d)
        override fun close() { ops += "Z" }
    }

    /**
     * Runs appendPathSegments into a fresh PathLog, requires a non-null result, and returns the
     * recorded commands.
     */
    private fun ops(vararg nodes: s54) = PathLog().also { assertNotNull(AppUtils.appendPathSegments(nodes.toList(), pd(it))) }.ops

    /**
     * Worked smooth cubic: after "c 1 2 3 4 5 6" from (30,40), the pen is at (35,46) and the last
     * control at (33,44). The reflected control is 2·(35,46) − (33,44) = (37,48), written relative
     * as "2 2". After Z and m, the smooth cubic gets no reflection and its first control sits on
     * the pen, "0 0".
     */
    @Test
    fun pathNodesBecomePathCommands() {
        // smooth curves reflect the last control point only after a curve of their own kind
        assertEquals(listOf("reset", "M 10 10", "l 5 0", "L 20 20", "l 5 0", "L 30 20", "l 0 5", "L 30 40",
            "c 1 2 3 4 5 6", "c 2 2 1 1 2 2", "C 38 49 40 50 42 52", "C 43 53 44 54 45 55", "q 1 1 2 2", "q 1 1 3 3",
            "Q 52 62 52 62", "Q 53 63 54 64", "Z", "m 1 1", "c 0 0 1 1 2 2"), ops(
            e54(10f, 10f), l54(5f, 0f), d54(20f, 20f), k54(5f), c54(30f), q54(5f), r54(40f),
            j54(1f, 2f, 3f, 4f, 5f, 6f), o54(1f, 1f, 2f, 2f), g54(40f, 50f, 42f, 52f), b54(43f, 53f, 44f, 54f, 45f, 55f),
            n54(1f, 1f, 2f, 2f), p54(3f, 3f), h54(52f, 62f), f54(53f, 63f, 54f, 64f), a54.c, m54(1f, 1f), o54(1f, 1f, 2f, 2f)))
        // a quarter circle of radius 10 around the origin, from (10,0) to (0,10), in two eighths
        val arc = listOf("reset", "M 10 0", "C 10 2.651 8.946 5.196 7.071 7.071", "C 5.196 8.946 2.651 10 0 10")
        // The first eighth ends at 45 degrees on the circle, where both coordinates are 10·cos 45°
        // ≈ 7.071.
        assertEquals(arc, ops(e54(10f, 0f), i54(10f, 10f, 0f, false, true, -10f, 10f)))
        // radii too small are scaled up until the arc reaches the end point
        assertTrue(ops(e54(0f, 0f), z44(1f, 1f, 0f, false, true, 20f, 0f)).last().endsWith(" 20 0"))
        // EVEN_ODD is set beforehand to check that the reset does not touch the fill type.
        val path = PathLog().apply { fillType = Path.FillType.EVEN_ODD }
        // An s54 subclass of no known shape makes appendPathSegments return null. The move before
        // it stays recorded.
        assertNull(AppUtils.appendPathSegments(listOf(e54(1f, 1f), object : s54(false, false) {}), pd(path)))
        assertEquals(listOf("reset", "M 1 1"), path.ops)
        assertEquals(Path.FillType.EVEN_ODD, path.fillType)
    }

    // Two lines of text (the second from wrap), 10 px a character, all left-to-right or all right-to-left.
    private class MonoLayout(text: CharSequence, val rtl: Boolean, val wrap: Int) :
        Layout(text, TextPaint(), text.length * 10, Alignment.ALIGN_NORMAL, 1f, 0f) {
        /**
         * Always two lines, whatever the text, with line tops 10 px apart.
         */
        override fun getLineCount() = 2
        override fun getLineTop(line: Int) = line * 10
        override fun getLineDescent(line: Int) = 2
        /**
         * Line starts are 0, wrap and the text length. The third entry supplies the end of the
         * last line through Layout's getLineEnd.
         */
        override fun getLineStart(line: Int) = listOf(0, wrap, text.length)[line]
        override fun getLineMax(line: Int) = (getLineEnd(line) - getLineStart(line)) * 10f
        override fun getParagraphDirection(line: Int) = if (rtl) DIR_RIGHT_TO_LEFT else DIR_LEFT_TO_RIGHT
        override fun getLineContainsTab(line: Int) = false
        override fun getLineDirections(line: Int): Directions = if (rtl) DIRS_ALL_RIGHT_TO_LEFT else DIRS_ALL_LEFT_TO_RIGHT
        override fun getTopPadding() = 0
        override fun getBottomPadding() = 0
        override fun getEllipsisStart(line: Int) = 0
        override fun getEllipsisCount(line: Int) = 0
        override fun isRtlCharAt(offset: Int) = rtl
        override fun getPrimaryHorizontal(offset: Int) = (offset - getLineStart(getLineForOffset(offset))).let { if (rtl) width - it * 10f else it * 10f }
        override fun getSecondaryHorizontal(offset: Int) = getPrimaryHorizontal(offset)
    }

    // Words of "xx xx xx": starts 0,3,6 and ends 2,5,8.
    private val words = object : SegmentFinder {
        val starts = intArrayOf(0, 3, 6)
        val ends = intArrayOf(2, 5, 8)
        // Each lookup returns -1 when no boundary lies on that side, as for startOf(0) or
        // endOf(8).
        override fun endOf(offset: Int) = ends.firstOrNull { it > offset } ?: -1
        override fun startOf(offset: Int) = starts.lastOrNull { it < offset } ?: -1
        override fun nextStart(offset: Int) = starts.firstOrNull { it > offset } ?: -1
        override fun previousEnd(offset: Int) = ends.lastOrNull { it < offset } ?: -1
    }

    /**
     * Searches one line for a word meeting the region, using the fixed word finder. In these cases
     * forward gives a word start, backward gives a word end, and no hit gives -1.
     */
    private fun find(layout: Layout, region: RectF, forward: Boolean, line: Int = 0) = AppHelpers.findOffsetInRegion(TextLayoutImpl(layout),
        layout, BidiInfo(layout), line, region, words, DispatchLambda(0, 1, null), forward)

    @Test
    fun segmentOffsetsInRegion() {
        // "ab cd " then "ef": the space ending the first line ends where that line does, not where the second starts
        val ltr = MonoLayout("ab cd ef", false, 6)
        // region 25..45 first reaches the space at 20..30; its word "cd" spans 30..50
        val region = RectF(25f, 0f, 45f, 10f)
        assertEquals(listOf(3, 5), listOf(true, false).map { find(ltr, region, it) })
        assertEquals(-1, find(ltr, RectF(25f, 10f, 45f, 20f), true))
        assertEquals(listOf(6, 8), listOf(true, false).map { find(ltr, RectF(5f, 10f, 15f, 20f), it, 1) })
        // right to left: character i spans 70-10i..80-10i, so word 3..5 spans 30..50
        val rtl = MonoLayout("\u05d0\u05d1 \u05d2\u05d3 \u05d4\u05d5", true, 6)
        assertEquals(listOf(3, 5), listOf(true, false).map { find(rtl, region, it) })
        // A region entirely left of x 0 meets no character of the right-to-left line.
        assertEquals(-1, find(rtl, RectF(-20f, 0f, -5f, 10f), false))
    }

    @Test
    fun rolesWindowsOwnersAndFactories() {
        // Role numbers map to platform widget class names; 2 has none and gives null.
        assertEquals(listOf("android.widget.Button", "android.widget.NumberPicker", null), listOf(0, 7, 2).map { AppHelpers.roleClassName(it) })
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val view = View(context).also { root.addView(it) }
        root.layoutParams = WindowManager.LayoutParams().apply { flags = WindowManager.LayoutParams.FLAG_SECURE }
        // From the child view, isSecureWindow is true while the root's WindowManager layout params
        // carry FLAG_SECURE. It turns false once plain params replace them.
        assertTrue(AppUtils.isSecureWindow(view))
        root.layoutParams = WindowManager.LayoutParams()
        assertFalse(AppUtils.isSecureWindow(view))
        assertNull(AppHelpers.findViewModelStoreOwner(view))
        val owner = object : StoreOwner {}
        root.setTag(R.id.view_tree_view_model_store_owner, owner)
        // The owner is tagged on the root, not on the view, so the lookup reaches an ancestor.
        assertSame(owner, AppHelpers.findViewModelStoreOwner(view))
        class Keyed : ScopedModel()
        val fromDelegate = ScopedModel()
        val fromProvider = ScopedModel()
        val delegate = object : ViewModelFactory {
            override fun create(modelClass: Class<*>) = fromDelegate
            override fun create(modelClass: Class<*>, extras: ExtrasBundle) = fromDelegate
        }
        // Classes listed in the KeyRegistry go to the provider lambda, and all others go to the
        // delegate.
        val factory = KeyedViewModelFactory(KeyRegistry(setOf(Keyed::class.java)), delegate) { _, _ -> fromProvider }
        assertEquals(listOf(fromProvider, fromDelegate, fromDelegate), listOf(factory.create(Keyed::class.java, ExtrasBundle()),
            factory.create(ScopedModel::class.java, ExtrasBundle()), factory.create(ScopedModel::class.java)))
        // A keyed class requested without extras throws UnsupportedOperationException instead of
        // reaching the delegate.
        val error = assertThrows(UnsupportedOperationException::class.java) { factory.create(Keyed::class.java) }
        assertTrue(error.message!!.startsWith("`Factory.create(String, CreationExtras)` is not implemented."))
    }

    @Test
    fun intervalTreeRotationsAndOverlap() {
        val tree = MultiTypeHolder2(18)
        // Empty child and parent links point to this sentinel, which the later assertions compare
        // against.
        val sentinel = tree.primary as IntervalNode
        assertSame(EmptyIntervals.NONE, tree.findOverlapping(0f, 100f))
        val (a, b, c) = listOf(2f to 5f, 8f to 10f, 12f to 15f).map { IntervalNode(tree, it.first, it.second, null, 0) }
        tree.secondary = a
        a.right = b; b.parent = a; b.right = c; c.parent = b
        // updateAggregates from c carries maxEnd up the chain, so the root a reports 15.
        tree.updateAggregates(c)
        assertEquals(15f, a.maxEnd)
        tree.rotateLeft(a)
        // After rotating left at a, b is the root with a on its left and c on its right. Both
        // a.right and b.parent now point to the sentinel.
        assertEquals(listOf(b, a, c, sentinel, sentinel), listOf(tree.secondary, b.left, b.right, a.right, b.parent))
        // The moved nodes' aggregates are recomputed: a keeps only its own end 5, while b spans 2
        // from a to 15 from c.
        assertEquals(listOf(5f, 2f, 15f), listOf(a.maxEnd, b.minStart, b.maxEnd))
        val queries = listOf(5f to 8f, 5f to 6f, 13f to 14f, 6f to 7f)
        // Touching ends count as overlaps: 5..8 meets a's end and b's start and reports b, 5..6
        // reports a, and 13..14 reports c. 6..7 falls in the gap and finds nothing.
        assertEquals(listOf(b, a, c, EmptyIntervals.NONE), queries.map { tree.findOverlapping(it.first, it.second) })
        tree.rotateRight(b)
        // Rotating right at b makes a the root again, and b.minStart drops back to its own 8.
        assertEquals(listOf(a, b, sentinel, 15f, 8f), listOf(tree.secondary, a.right, b.left, a.maxEnd, b.minStart))
        // an answer found while a sibling is still queued leaves nothing behind once that sibling is removed
        val d = IntervalNode(tree, 6f, 11f, null, 0)
        b.left = d; d.parent = b; tree.updateAggregates(d)
        assertSame(c, tree.findOverlapping(10.5f, 12f))
        b.left = sentinel; tree.updateAggregates(b)
        // Once d is unlinked and aggregates are refreshed, 6..7 again finds nothing.
        assertSame(EmptyIntervals.NONE, tree.findOverlapping(6f, 7f))
    }

    @Test
    fun keyColorToneNearestFifty() {
        // a low chroma is reachable around 50, so the search closes in on 50; 8-bit rounding moves chroma by about 1
        val soft = AppHelpers.maxChromaColor(120.0, 10.0)
        assertEquals(50.0, soft.keyColor.tone, 0.5)
        assertEquals(10.0, soft.keyColor.chroma, 1.0)
        // chroma 70 at hue 150 is first met at tone 63 going out from 50; chroma 90 at hue 110 is out of reach,
        // so the search ends at that hue's peak, tone 96
        assertEquals(listOf(63L, 96L), listOf(150.0 to 70.0, 110.0 to 90.0).map { Math.round(AppHelpers.maxChromaColor(it.first, it.second).keyColor.tone) })
    }

    @Test
    fun viewHolderBuildsApi30ControllerAndLazyManager() {
        val view = View(RuntimeEnvironment.getApplication())
        val holder = MultiTypeHolder2(view)
        // The tertiary slot wraps the view in a ControllerCompat whose impl is a ControllerApi30.
        assertSame(view, ((holder.tertiary as ControllerCompat).impl as ControllerApi30).view)
        val manager = holder.secondary as Lazy<*>
        // The secondary slot is a Lazy that stays uninitialized until value is read; reading it
        // yields an InputMethodManager.
        assertFalse(manager.isInitialized())
        assertTrue(manager.value is android.view.inputmethod.InputMethodManager)
    }
}

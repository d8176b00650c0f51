package unnamed

import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.TextPaint
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.lanvito.kanade.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    private fun off(x: Float, y: Float) = Offsets.pack(x, y)
    private fun ioff(x: Int, y: Int) = IntOffsets.pack(x, y)
    private fun assertOffset(x: Float, y: Float, packed: Long) {
        assertEquals(x, Offsets.x(packed), 1e-3f)
        assertEquals(y, Offsets.y(packed), 1e-3f)
    }

    private inline fun <reified T : Throwable> assertThrows(crossinline block: () -> Unit): T =
        org.junit.Assert.assertThrows(T::class.java) { block() }

    // L1
    @Test
    fun scrollerMeasuresChildUnboundedAndPlacesByScroll() {
        val state = ScrollerState(0)
        val node = IntrinsicSizeElement(state).create() as IntrinsicSizeModifier
        var childConstraints = 0L
        val placeable = LayoutPlaceable().apply { width = 80; height = 300 }
        val child = object : MeasurableNode {
            override fun minIntrinsicWidth(height: Int) = height
            override fun maxIntrinsicWidth(height: Int) = height
            override fun minIntrinsicHeight(width: Int) = width
            override fun maxIntrinsicHeight(width: Int) = width
            override fun measure(constraints: Long) = placeable.also { childConstraints = constraints }
        }
        val outcome = node.measure(MeasureContext(), child, ConstraintsUtil.copy(10, 100, 20, 200, 0, 0L))
        assertEquals(ConstraintsUtil.copy(10, 100, 20, Int.MAX_VALUE, 0, 0L), childConstraints)
        assertEquals(listOf(80, 200), listOf(outcome.width, outcome.height))
        // max value = content 300 - viewport 200
        assertEquals(listOf(100, 200, 300), listOf(state.maxValue, state.viewportSize.intValue, state.contentSize.intValue))
        state.value = 40
        outcome.placeChildren(null)
        assertEquals(ioff(0, -40), placeable.position)
        state.value = 150
        outcome.placeChildren(null)
        assertEquals(ioff(0, -100), placeable.position)
        // the scrolled axis is asked without bound, the other passes through
        assertEquals(Int.MAX_VALUE, node.minIntrinsicWidth(MeasureContext(), child, 50))
        assertEquals(50, node.maxIntrinsicHeight(MeasureContext(), child, 50))
        val semantics = SemanticsConfig()
        node.applySemantics(semantics)
        val range = semantics.getOrNull(SemanticsKeys.VERTICAL_SCROLL_AXIS_RANGE) as AxisRange
        assertEquals(150f, range.value.invoke())
        assertEquals(100f, range.maxValue.invoke())
        assertNull(semantics.getOrNull(SemanticsKeys.HORIZONTAL_SCROLL_AXIS_RANGE))
        assertThrows<IllegalStateException> {
            node.measure(MeasureContext(), child, ConstraintsUtil.copy(0, 100, 0, Int.MAX_VALUE, 0, 0L))
        }
    }

    // L2
    @Test
    fun offsetPlacementByKind() {
        val placeable = LayoutPlaceable()
        assertSame(UnitValue.INSTANCE, OffsetPlacementAction(7, 0, placeable).invoke(null))
        assertEquals(ioff(-7, 0), placeable.position)
        OffsetPlacementAction(7, 1, placeable).invoke(null)
        assertEquals(ioff(0, -7), placeable.position)
    }

    private fun coordinator(parent: CoordinatorNode?, x: Int, y: Int, attached: Boolean = true) =
        CoordinatorNode(LayoutTreeNode()).apply {
            wrappedBy = parent
            position = ioff(x, y)
            getTail().attached = attached
        }

    private fun lookahead(coordinator: CoordinatorNode) =
        LookaheadNode(coordinator).apply { position = coordinator.position }

    // L3
    @Test
    fun nodeCoordinatesPositions() {
        val root = coordinator(null, 0, 0)
        val c0 = coordinator(root, 100, 100)
        val l0 = lookahead(c0)
        val l1 = lookahead(coordinator(c0, 5, 5)).apply { width = 30; height = 40 }
        val c2 = coordinator(c0, 20, 0)
        val l2 = lookahead(c2)
        assertEquals((30L shl 32) or 40L, l1.coordinates.getSize())
        assertSame(l0.coordinates, l1.coordinates.getParentCoordinatesOrNull())
        // common lookahead ancestor l0: (20,0) + (2,3) - (5,5)
        assertOffset(17f, -2f, l1.coordinates.localPositionOf(l2.coordinates, off(2f, 3f)))
        // a plain coordinator goes through the lookahead root and gives the same point
        assertOffset(17f, -2f, l1.coordinates.localPositionOf(c2, off(2f, 3f)))
        // two lookahead roots under one plain root: (30,5) + (1,1) - (10,20)
        val a = lookahead(coordinator(root, 10, 20))
        val b = lookahead(coordinator(root, 30, 5))
        assertOffset(21f, -14f, a.coordinates.localPositionOf(b.coordinates, off(1f, 1f)))
        val detached = lookahead(coordinator(c0, 0, 0, attached = false))
        val error = assertThrows<IllegalStateException> { detached.coordinates.getParentCoordinates() }
        assertEquals("LayoutCoordinate operations are only valid when isAttached is true", error.message)
        assertThrows<IllegalStateException> { detached.coordinates.getParentCoordinatesOrNull() }
    }

    private class Recorder(val name: String, val log: MutableList<String>) : ChainNode(), PositionAwareNode {
        init { kinds = 0x100; aggregateKinds = 0x100 }
        override fun onGloballyPositioned(coordinates: LayoutCoords) { log.add(name) }
    }

    private fun positioned(depth: Int, head: ChainNode) = LayoutTreeNode().apply {
        this.depth = depth; attachCount = 1; placed = true; needsPositionDispatch = true; nodes.head = head
    }

    // L4
    @Test
    fun positionDispatchDeepestFirstAndFiltered() {
        val log = ArrayList<String>()
        val coords = coordinator(null, 0, 0)
        fun recorder(name: String) = Recorder(name, log).apply { coordinator = coords }
        val holder = MultiTypeHolder(27)
        val queue = holder.primary as GrowableArray
        val shallow = positioned(1, recorder("shallow"))
        listOf(
            shallow, positioned(6, ChainNode().apply { kinds = 0x4; aggregateKinds = 0x4 }),
            positioned(2, recorder("pending")).apply { layoutDelegate.measurePending = true },
            positioned(5, recorder("deep")), positioned(3, recorder("unplaced")).apply { placed = false },
            positioned(4, recorder("busy")).apply { layoutDelegate.phase = LayoutPhase.LayingOut },
        ).forEach { queue.add(it) }
        holder.sortAndDispatch()
        assertEquals(listOf("deep", "shallow"), log)
        assertFalse(shallow.needsPositionDispatch)
        // a delegating node hands the call to each delegate of kind 0x100, children follow
        log.clear()
        val delegating = DelegatingNode().apply {
            kinds = 0x100; aggregateKinds = 0x100
            delegate = recorder("d1").apply { child = ChainNode().apply { kinds = 0x1; child = recorder("d3") } }
        }
        val head = ChainNode().apply { aggregateKinds = 0x100; child = delegating }
        val parent = positioned(0, head)
        parent.children().add(positioned(1, recorder("child")))
        MultiTypeHolder.dispatchHierarchy(parent)
        assertEquals(listOf("d3", "d1", "child"), log)
    }

    // L5
    @Test
    fun changeKindsLandInTheirSets() {
        val holder = MultiTypeHolder2(14)
        assertFalse(holder.hasPendingWork())
        fun set(slot: Any?) = (slot as MergedBox).content as NodeSet
        fun node(depth: Int, host: Any?) = TreeNode().also { it.depth = depth; it.host = host }
        val hosted = node(1, "owner")
        val unhosted = node(2, null)
        val hostedLate = node(3, "owner")
        val second = node(4, "owner")
        holder.addItem(hosted, ChangeKind.First)
        holder.addItem(unhosted, ChangeKind.FirstUnhosted)
        holder.addItem(hostedLate, ChangeKind.SecondUnhosted)
        holder.addItem(second, ChangeKind.Second)
        assertTrue(set(holder.primary).contains(hosted) && set(holder.tertiary).contains(hosted))
        assertTrue(set(holder.primary).contains(unhosted) && !set(holder.tertiary).contains(unhosted))
        assertTrue(set(holder.tertiary).contains(hostedLate) && !set(holder.secondary).contains(hostedLate))
        assertTrue(set(holder.secondary).contains(second) && set(holder.tertiary).contains(second))
        // orphan: hosted and queued in the first or second set
        assertEquals(listOf(true, true, false, false), listOf(hosted, second, unhosted, hostedLate).map { holder.isOrphan(it) })
        assertTrue(holder.hasPendingWork())
    }

    private fun wq2With(state: NodeLayoutState, parent: wq2? = null) = wq2().apply { V.d = state; this.parent = parent }

    // L6
    @Test
    fun nodeTreeAndMapLookups() {
        val states = listOf(wq2With(NodeLayoutState.LookaheadMeasuring), wq2With(NodeLayoutState.LayingOut),
            wq2With(NodeLayoutState.Idle, wq2With(NodeLayoutState.LookaheadLayingOut)), wq2With(NodeLayoutState.Idle))
        i50.reported.clear()
        assertEquals(listOf(true, false, true, false), states.map { AppUtils.isNodeIdle(it) })
        assertEquals(listOf("no parent for idle node"), i50.reported)

        val parent = wq2With(NodeLayoutState.LookaheadMeasuring)
        for (i in 1..2) parent.o().p.add(wq2().apply { lookaheadPass = "lookahead$i"; measurePass = "measure$i" })
        assertEquals(listOf("lookahead1", "lookahead2"), AppUtils.getChildNodes(x33(parent)))
        parent.V.d = NodeLayoutState.Measuring
        assertEquals(listOf("measure1", "measure2"), AppUtils.getChildNodes(x33(parent)))

        val weight = ey4(2.5f)
        assertSame(weight, AppUtils.getModifierNode(object : z73 { override fun U(): Any? = weight }))
        assertNull(AppUtils.getModifierNode(object : z73 { override fun U(): Any? = "other" }))
        assertEquals(listOf(2.5f, 0f), listOf(weight, null).map { AppUtils.floatValueOrZero(it) })

        val root = coordinator(null, 0, 0)
        val layout = l06()
        assertEquals(off(1f, 1f), AppUtils.applyTransform(layout, off(1f, 1f)))
        layout.textCoordinates = coordinator(root, 10, 0)
        layout.boxCoordinates = coordinator(root, 0, 5)
        // a box point seen from the text: (1,1) + (0,5) - (10,0)
        assertOffset(-9f, 6f, AppUtils.applyTransform(layout, off(1f, 1f)))
        layout.boxCoordinates = coordinator(root, 0, 5, attached = false)
        assertEquals(off(1f, 1f), AppUtils.applyTransform(layout, off(1f, 1f)))

        val keys = listOf("a", "b", "c")
        val items = object : st2 {
            override fun a() = keys.size
            override fun b(index: Int): Any? = keys[index]
            override fun e(key: Any?) = keys.indexOf(key)
        }
        val asked = listOf(1 to "b", 0 to "c", 0 to "z", 5 to null, 7 to "b")
        assertEquals(listOf(1, 2, 0, 5, 1), asked.map { AppUtils.findIndexOf(it.first, items, it.second) })

        val result = LayoutResult()
        fun info(action: Fn1?) = SemanticsNodeInfo(SemanticsConfig().apply {
            if (action != null) set(ActionKeys.layoutResultKey, ActionEntry(null, action))
        })
        @Suppress("UNCHECKED_CAST")
        assertSame(result, AppHelpers.firstItem(info(Fn1 { (it as MutableList<Any?>).add(result); true })))
        assertNull(AppHelpers.firstItem(info(Fn1 { false })))
        assertNull(AppHelpers.firstItem(info(null)))

        val host = HostView()
        val second = HolderView()
        host.layoutNodeToHolder[NodeRef(1)] = HolderView()
        host.layoutNodeToHolder[NodeRef(2)] = second
        assertSame(second, AppHelpers.findHolder(host, 2))
        assertNull(AppHelpers.findHolder(host, 3))
    }

    // L7
    @Test
    fun pointerChangesAndRects() {
        val bounds = ioff(100, 50)
        val padding = off(10f, 10f)
        // padding counts for type 1 only: x 105 is inside 100 + 10, x 111 is not
        val changes = listOf(off(105f, 10f) to 1, off(111f, 10f) to 1, off(105f, 10f) to 0, off(5f, -5f) to 0)
        assertEquals(listOf(false, true, true, true),
            changes.map { AppUtils.isOutsideBounds(ue4(it.first, 0L, true, true, it.second), bounds, padding) })

        val moved = ue4(off(10f, 20f), off(4f, 5f), true, true, 1)
        assertEquals(off(6f, 15f), AppUtils.getScrollOffset(moved, false))
        moved.consumed = true
        assertEquals(off(6f, 15f), AppUtils.getScrollOffset(moved, true))
        assertEquals(0L, AppUtils.getScrollOffset(moved, false))

        // fresh, ready, done, stopped for down / up, before and after consuming
        fun flags(c: ue4) = listOf(AppUtils.isFresh(c), AppUtils.isReady(c), AppUtils.isDone(c), AppUtils.isStopped(c))
        val down = ue4(0L, 0L, true, false, 1)
        val up = ue4(0L, 0L, false, true, 1)
        assertEquals(listOf(true, true, false, false, false, false, true, true), flags(down) + flags(up))
        down.consumed = true
        up.consumed = true
        assertEquals(listOf(false, true, false, false, false, false, false, true), flags(down) + flags(up))

        assertEquals(off(100f, 0f), AppUtils.clampOffset(off(150f, -5f), yq4(0f, 0f, 100f, 50f)))
        assertTrue(Offsets.x(AppUtils.clampOffset(off(Float.NaN, 10f), yq4(0f, 0f, 100f, 50f))).isNaN())
        assertEquals(off(100f, 50f), AppUtils.packSize(yq4(10f, 20f, 110f, 70f)))
    }

    // L8
    @Test
    fun packedArithmetic() {
        val p = off(3f, 4f)
        assertEquals(listOf(3f, 4f, 5f), listOf(AppHelpers.packedX(p), AppHelpers.packedY(p), AppHelpers.lengthPacked(p)))
        val q = off(1f, 2f)
        assertEquals(listOf(off(4f, 6f), off(2f, 2f), off(6f, 8f), off(1.5f, 2f)), listOf(AppHelpers.plusPacked(p, q),
            AppHelpers.minusPacked(p, q), AppHelpers.timesPacked(2f, p), AppHelpers.dividePacked(2f, p)))
        assertEquals(11f, AppHelpers.dotPacked(p, q))
        assertEquals(0x12345678, AppHelpers.bytesToInt(0x12, 0x34, 0x56, 0x78))
        assertEquals(-2, AppHelpers.bytesToInt(-1, -1, -1, -2))
        assertEquals(listOf(Int.MAX_VALUE, Int.MIN_VALUE, -5), listOf(Long.MAX_VALUE, -3_000_000_000L, -5L).map { AppHelpers.clampToInt(it) })
        assertEquals(5, AppHelpers.checkedToInt(5L))
        assertThrows<IllegalArgumentException> { AppHelpers.checkedToInt(1L shl 40) }
    }

    // L9
    @Test
    fun matrixIdentityAndInverse() {
        val identity = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
        assertEquals(listOf(true, false, false), listOf(identity, identity.copyOf(15), identity.copyOf().also { it[0] = 1.0001f })
            .map { AppHelpers.isIdentityMatrix(it) })
        // scale by 2, then move by (3,4): the inverse scales by 1/2 and moves by (-1.5,-2)
        val m = floatArrayOf(2f, 0f, 0f, 0f, 0f, 2f, 0f, 0f, 0f, 0f, 1f, 0f, 3f, 4f, 0f, 1f)
        val inv = FloatArray(16)
        assertTrue(AppUtils.invertMatrix(m, inv))
        assertArrayEquals(floatArrayOf(0.5f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 1f, 0f, -1.5f, -2f, 0f, 1f), inv, 1e-6f)
        val singular = floatArrayOf(1f, 2f, 0f, 0f, 2f, 4f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
        val untouched = FloatArray(16) { 7f }
        assertFalse(AppUtils.invertMatrix(singular, untouched))
        assertArrayEquals(FloatArray(16) { 7f }, untouched, 0f)
        assertFalse(AppUtils.invertMatrix(m, FloatArray(15)))
    }

    private class CanvasLog : DrawCanvas, z70, fc1 {
        val calls = ArrayList<String>()
        private fun xy(p: Long) = "${Offsets.x(p)} ${Offsets.y(p)}"
        override fun clipRect(l: Float, t: Float, r: Float, b: Float) { calls += "clipRect $l $t $r $b" }
        override fun clipPath(path: PathBuilder) { calls += "clipPath" }
        override fun j(l: Float, t: Float, r: Float, b: Float, paint: id) { calls += "rect $l $t $r $b" }
        override fun e(path: pd, paint: id) { calls += "path" }
        override fun f(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, paint: id) { calls += "roundRect $l $t $r $b $rx $ry" }
        override fun Y0(color: Long, topLeft: Long, size: Long, alpha: Float, style: wn1, colorFilter: Any?, blendMode: Int) {
            calls += "drawRect $color ${xy(topLeft)} ${xy(size)} $alpha $blendMode"
        }
        override fun o0(path: pd, color: Long, style: wn1) { calls += "drawPath $color" }
        override fun p0(color: Long, topLeft: Long, size: Long, radius: Long, style: wn1) {
            calls += "drawRoundRect $color ${xy(topLeft)} ${xy(size)} ${xy(radius)}"
        }
    }

    // L10
    @Test
    fun outlinesAndTheirDrawing() {
        val size = off(200f, 100f)
        val rect = AppHelpers.outlineFor(size, 0f, CornerStyle.Smooth) as RectOutline
        assertEquals(listOf(200f, 100f), listOf(rect.rect.right, rect.rect.bottom))
        val round = AppHelpers.outlineFor(size, 20f, CornerStyle.Circular) as RoundRectOutline
        assertEquals(listOf(off(20f, 20f), off(20f, 20f)), listOf(round.roundRect.e, round.roundRect.h))
        assertTrue(AppHelpers.outlineFor(off(100f, 100f), 50f, CornerStyle.Smooth) is RoundRectOutline)
        // w=200, h=100, r=40: the top edge gives one radius of smoothing, the sides a quarter
        val smooth = AppHelpers.outlineFor(size, 40f, CornerStyle.Smooth) as PathOutline
        val bounds = RectF()
        smooth.path.path.computeBounds(bounds, true)
        assertEquals(RectF(0f, 0f, 200f, 100f), bounds)

        val log = CanvasLog()
        AppHelpers.clipToOutline(log, rect, null)
        val builder = Paths.create()
        AppHelpers.clipToOutline(log, round, builder)
        AppHelpers.clipToOutline(log, smooth, null)
        assertEquals(listOf("clipRect 0.0 0.0 200.0 100.0", "clipPath", "clipPath"), log.calls)
        assertFalse(builder.path.isEmpty)
        assertThrows<NullPointerException> { AppHelpers.clipToOutline(log, round, null) }
        assertThrows<NoWhenBranchMatchedException> { AppHelpers.clipToOutline(log, object : ShapeOutline() {}, null) }

        log.calls.clear()
        val paint = id()
        val path = pd(Path())
        val roundRect = RoundRectBounds(1f, 2f, 11f, 22f, off(3f, 4f), 0L, 0L, off(3f, 4f))
        val outlines = listOf(iz3(yq4(1f, 2f, 3f, 5f)), jz3(roundRect, null), jz3(roundRect, path), hz3(path))
        outlines.forEach { AppUtils.drawPainterShape(log, it, paint) }
        outlines.forEach { AppUtils.drawPainter(log, it, 9L) }
        assertEquals(listOf("rect 1.0 2.0 3.0 5.0", "roundRect 1.0 2.0 11.0 22.0 3.0 4.0", "path", "path",
            "drawRect 9 1.0 2.0 2.0 3.0 1.0 3", "drawRoundRect 9 1.0 2.0 10.0 20.0 3.0 3.0", "drawPath 9", "drawPath 9"), log.calls)
    }

    private class PathLog : Path() {
        val ops = ArrayList<String>()
        private var type = FillType.WINDING
        private fun f(vararg v: Float) = v.joinToString(" ") {
            val rounded = Math.round(it * 1000f) / 1000f
            if (rounded == Math.round(rounded).toFloat()) Math.round(rounded).toString() else "%.3f".format(rounded)
        }
        override fun reset() { ops += "reset" }
        override fun setFillType(ft: FillType) { type = ft }
        override fun getFillType(): FillType = type
        override fun moveTo(x: Float, y: Float) { ops += "M " + f(x, y) }
        override fun rMoveTo(x: Float, y: Float) { ops += "m " + f(x, y) }
        override fun lineTo(x: Float, y: Float) { ops += "L " + f(x, y) }
        override fun rLineTo(x: Float, y: Float) { ops += "l " + f(x, y) }
        override fun cubicTo(a: Float, b: Float, c: Float, d: Float, e: Float, g: Float) { ops += "C " + f(a, b, c, d, e, g) }
        override fun rCubicTo(a: Float, b: Float, c: Float, d: Float, e: Float, g: Float) { ops += "c " + f(a, b, c, d, e, g) }
        override fun quadTo(a: Float, b: Float, c: Float, d: Float) { ops += "Q " + f(a, b, c, d) }
        override fun rQuadTo(a: Float, b: Float, c: Float, d: Float) { ops += "q " + f(a, b, c, d) }
        override fun close() { ops += "Z" }
    }

    // L11
    @Test
    fun pathNodesBecomePathCommands() {
        val path = PathLog()
        path.fillType = Path.FillType.EVEN_ODD
        val nodes = listOf(
            e54(10f, 10f), l54(5f, 0f), d54(20f, 20f), k54(5f), c54(30f), q54(5f), r54(40f),
            j54(1f, 2f, 3f, 4f, 5f, 6f), o54(1f, 1f, 2f, 2f), g54(40f, 50f, 42f, 52f), b54(43f, 53f, 44f, 54f, 45f, 55f),
            n54(1f, 1f, 2f, 2f), p54(3f, 3f), h54(52f, 62f), f54(53f, 63f, 54f, 64f), a54.c, m54(1f, 1f), o54(1f, 1f, 2f, 2f),
        )
        assertTrue(AppUtils.appendPathSegments(nodes, pd(path)) != null)
        // smooth curves reflect the last control point only after a curve of their own kind
        assertEquals(listOf("reset", "M 10 10", "l 5 0", "L 20 20", "l 5 0", "L 30 20", "l 0 5", "L 30 40",
            "c 1 2 3 4 5 6", "c 2 2 1 1 2 2", "C 38 49 40 50 42 52", "C 43 53 44 54 45 55", "q 1 1 2 2", "q 1 1 3 3",
            "Q 52 62 52 62", "Q 53 63 54 64", "Z", "m 1 1", "c 0 0 1 1 2 2"), path.ops)
        assertEquals(Path.FillType.EVEN_ODD, path.fillType)

        // a quarter circle of radius 10 around the origin, from (10,0) to (0,10), in two eighths
        val arcs = listOf("C 10 2.651 8.946 5.196 7.071 7.071", "C 5.196 8.946 2.651 10 0 10")
        fun ops(vararg nodes: s54) = PathLog().also { AppUtils.appendPathSegments(nodes.toList(), pd(it)) }.ops
        assertEquals(listOf("reset", "M 10 0") + arcs, ops(e54(10f, 0f), z44(10f, 10f, 0f, false, true, 0f, 10f)))
        assertEquals(listOf("reset", "M 10 0") + arcs, ops(e54(10f, 0f), i54(10f, 10f, 0f, false, true, -10f, 10f)))
        // radii too small are scaled up until the arc reaches the end point; no arc to the same point
        assertTrue(ops(e54(0f, 0f), z44(1f, 1f, 0f, false, true, 20f, 0f)).last().endsWith(" 20 0"))
        assertEquals(listOf("reset", "M 5 5"), ops(e54(5f, 5f), z44(3f, 3f, 0f, false, true, 5f, 5f)))
        // an unknown node ends the walk with null, keeping what was added
        val unknown = PathLog()
        assertNull(AppUtils.appendPathSegments(listOf(e54(1f, 1f), object : s54(false, false) {}), pd(unknown)))
        assertEquals(listOf("reset", "M 1 1"), unknown.ops)
    }

    // One line of text, 10 px a character, all left-to-right or all right-to-left.
    private class MonoLayout(text: CharSequence, val rtl: Boolean) :
        Layout(text, TextPaint(), text.length * 10, Alignment.ALIGN_NORMAL, 1f, 0f) {
        override fun getLineCount() = 1
        override fun getLineTop(line: Int) = line * 10
        override fun getLineDescent(line: Int) = 2
        override fun getLineStart(line: Int) = if (line == 0) 0 else text.length
        override fun getParagraphDirection(line: Int) = if (rtl) DIR_RIGHT_TO_LEFT else DIR_LEFT_TO_RIGHT
        override fun getLineContainsTab(line: Int) = false
        override fun getLineDirections(line: Int): Directions = if (rtl) DIRS_ALL_RIGHT_TO_LEFT else DIRS_ALL_LEFT_TO_RIGHT
        override fun getTopPadding() = 0
        override fun getBottomPadding() = 0
        override fun getEllipsisStart(line: Int) = 0
        override fun getEllipsisCount(line: Int) = 0
        override fun isRtlCharAt(offset: Int) = rtl
        private fun x(offset: Int) = (if (rtl) text.length - offset else offset) * 10f
        override fun getPrimaryHorizontal(offset: Int) = x(offset)
        override fun getSecondaryHorizontal(offset: Int) = x(offset)
    }

    // Words of "xx xx xx": starts 0,3,6 and ends 2,5,8.
    private val words = object : SegmentFinder {
        val starts = intArrayOf(0, 3, 6)
        val ends = intArrayOf(2, 5, 8)
        override fun endOf(offset: Int) = ends.firstOrNull { it > offset } ?: -1
        override fun startOf(offset: Int) = starts.lastOrNull { it < offset } ?: -1
        override fun nextStart(offset: Int) = starts.firstOrNull { it > offset } ?: -1
        override fun previousEnd(offset: Int) = ends.lastOrNull { it < offset } ?: -1
    }

    private fun find(layout: Layout, region: RectF, forward: Boolean) =
        AppHelpers.findOffsetInRegion(TextLayoutImpl(layout), layout, BidiInfo(layout), 0, region, words, overlaps, forward)

    // L12
    @Test
    fun segmentOffsetsInRegion() {
        val ltr = MonoLayout("ab cd ef", false)
        // region 25..45 first reaches the space at 20..30; its word "cd" spans 30..50
        val region = RectF(25f, 0f, 45f, 10f)
        assertEquals(listOf(3, 5), listOf(true, false).map { find(ltr, region, it) })
        // past the line's right end, or below the line
        assertEquals(-1, find(ltr, RectF(82f, 0f, 90f, 10f), true))
        assertEquals(-1, find(ltr, RectF(25f, 10f, 45f, 20f), true))
        // right to left: character i spans 70-10i..80-10i, so word 3..5 spans 30..50
        val rtl = MonoLayout("\u05d0\u05d1 \u05d2\u05d3 \u05d4\u05d5", true)
        assertEquals(listOf(3, 5), listOf(true, false).map { find(rtl, region, it) })
        assertEquals(-1, find(rtl, RectF(-20f, 0f, -5f, 10f), false))
    }

    // L13
    @Test
    fun rolesWindowsOwnersAndFactories() {
        assertEquals(listOf("android.widget.Button", "android.widget.NumberPicker", null), listOf(0, 7, 2).map { AppHelpers.roleClassName(it) })

        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val middle = FrameLayout(context).also { root.addView(it) }
        val view = View(context).also { middle.addView(it) }
        root.layoutParams = WindowManager.LayoutParams().apply { flags = WindowManager.LayoutParams.FLAG_SECURE }
        assertTrue(AppUtils.isSecureWindow(view))
        root.layoutParams = WindowManager.LayoutParams()
        assertFalse(AppUtils.isSecureWindow(view))

        assertNull(AppHelpers.findViewModelStoreOwner(view))
        val near = object : StoreOwner {}
        root.setTag(R.id.view_tree_view_model_store_owner, object : StoreOwner {})
        middle.setTag(R.id.view_tree_view_model_store_owner, near)
        assertSame(near, AppHelpers.findViewModelStoreOwner(view))

        class Keyed : ScopedModel()
        class Plain : ScopedModel()
        val fromDelegate = ScopedModel()
        val fromProvider = ScopedModel()
        val delegate = object : ViewModelFactory {
            override fun create(modelClass: Class<*>) = fromDelegate
            override fun create(modelClass: Class<*>, extras: ExtrasBundle) = fromDelegate
        }
        val factory = KeyedViewModelFactory(KeyRegistry(setOf(Keyed::class.java)), delegate) { _, _ -> fromProvider }
        assertSame(fromProvider, factory.create(Keyed::class.java, ExtrasBundle()))
        assertSame(fromDelegate, factory.create(Plain::class.java, ExtrasBundle()))
        assertSame(fromDelegate, factory.create(Plain::class.java))
        val error = assertThrows<UnsupportedOperationException> { factory.create(Keyed::class.java) }
        assertTrue(error.message!!.startsWith("`Factory.create(String, CreationExtras)` is not implemented."))
    }

    // L14
    @Test
    fun intervalTreeRotationsAndOverlap() {
        val tree = MultiTypeHolder2(18)
        val sentinel = tree.primary as IntervalNode
        assertSame(EmptyIntervals.NONE, tree.findOverlapping(0f, 100f))
        val a = IntervalNode(tree, 2f, 5f, "a", 0)
        val b = IntervalNode(tree, 8f, 10f, "b", 0)
        val c = IntervalNode(tree, 12f, 15f, "c", 0)
        // a right-leaning chain a → b → c
        tree.secondary = a
        a.right = b; b.parent = a; b.right = c; c.parent = b
        tree.updateAggregates(c)
        assertEquals(15f, a.maxEnd)
        tree.rotateLeft(a)
        assertEquals(listOf(b, a, c, sentinel, sentinel), listOf(tree.secondary, b.left, b.right, a.right, b.parent))
        assertEquals(listOf(5f, 2f, 15f), listOf(a.maxEnd, b.minStart, b.maxEnd))
        // both ends inclusive
        val queries = listOf(5f to 8f, 5f to 6f, 13f to 14f, 6f to 7f, 11f to 11f)
        assertEquals(listOf(b, a, c, EmptyIntervals.NONE, EmptyIntervals.NONE), queries.map { tree.findOverlapping(it.first, it.second) })
        tree.rotateRight(b)
        assertEquals(listOf(a, b, sentinel), listOf(tree.secondary, a.right, b.left))
        assertEquals(listOf(15f, 8f), listOf(a.maxEnd, b.minStart))
        assertSame(c, tree.findOverlapping(15f, 20f))
    }

    // L15
    @Test
    fun keyColorToneNearestFifty() {
        // a low chroma is reachable around 50, so the search closes in on 50 itself
        val soft = AppHelpers.maxChromaColor(120.0, 10.0)
        assertEquals(120.0, soft.hue, 0.0)
        assertEquals(50.0, soft.keyColor.tone, 0.5)
        // the colour is rounded to 8-bit channels, which moves a low chroma by up to about 1
        assertEquals(10.0, soft.keyColor.chroma, 1.0)
        // a chroma out of reach ends on the tone where the reachable chroma peaks
        val vivid = AppHelpers.maxChromaColor(282.0, 200.0)
        val tone = Math.round(vivid.keyColor.tone).toInt()
        val probe = ChromaProbe(282.0, 200.0)
        assertTrue(tone < 50 && probe.chromaAtTone(tone) >= Math.max(probe.chromaAtTone(tone + 1), probe.chromaAtTone(tone - 1)) - 0.5)
    }

    // L16
    @Test
    fun viewHolderBuildsApi30ControllerAndLazyManager() {
        val view = View(org.robolectric.RuntimeEnvironment.getApplication())
        val holder = MultiTypeHolder2(view)
        val controller = holder.tertiary as ControllerCompat
        val impl = controller.impl as ControllerApi30
        assertSame(view, impl.view)
        val lazyManager = holder.secondary as Lazy<*>
        assertFalse(lazyManager.isInitialized())
        assertTrue(lazyManager.value is android.view.inputmethod.InputMethodManager)
        assertTrue(lazyManager.isInitialized())
    }

    private val overlaps = DispatchLambda(0, 1, null)
}

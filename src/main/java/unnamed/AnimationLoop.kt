package unnamed

// With no target, jumps straight to the index; otherwise animates to the target's offset.
internal suspend fun animateFirst(target: ScrollTarget?, scope: cv2, index: Int): Any {
    if (target == null) {
        cv2.j(scope, index)
    } else {
        val offset = target.offset
        val spec = fk6.m0(500, 2, jk3.a)
        a32.h(scope, offset, spec)
    }
    return Unit
}

internal suspend fun animateSecond(target: ItemSource, index: Int, scope: ItemReceiver): Any? {
    val source = target.items
    val count = xr.C(source)
    val producer = EmitItemsBody(target, 1)
    val flow = s92.S(producer)
    val collector = ItemCollector(scope, 1)
    val sink = RangeCollector(collector, index + 1, count)
    flow.b(sink)
    return Unit
}

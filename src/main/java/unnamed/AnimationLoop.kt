package unnamed

// With no target, jumps straight to the index; otherwise animates to the target's offset.
internal suspend fun animateFirst(target: ScrollTarget?, scope: cv2, index: Int): Any {
    if (target == null) {
        cv2.j(scope, index)
    } else {
        a32.h(scope, target.offset, fk6.m0(500, 2, jk3.a))
    }
    return Unit
}

internal suspend fun animateSecond(source: ItemSource, index: Int, receiver: ItemReceiver): Any? {
    val count = xr.C(source.items)
    val flow = s92.S(EmitItemsBody(source, 1))
    flow.b(RangeCollector(ItemCollector(receiver, 1), index + 1, count))
    return Unit
}

package unnamed

// With no target, jumps straight to the index; otherwise animates to the target's offset.
internal suspend fun animateFirst(target: vu2?, scope: cv2, index: Int): Any {
    if (target == null) {
        cv2.j(scope, index)
    } else {
        val offset = target.o
        val spec = fk6.m0(500, 2, jk3.a)
        a32.h(scope, offset, spec)
    }
    return Unit
}

internal suspend fun animateSecond(target: q46, index: Int, scope: p34): Any? {
    val source = target.c
    val count = xr.C(source)
    val producer = z36(target, 1)
    val flow = s92.S(producer)
    val collector = k46(scope, 1)
    val sink = p46(collector, index + 1, count)
    flow.b(sink)
    return Unit
}

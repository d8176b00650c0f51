package unnamed

internal suspend fun dispatchValue(source: og, value: Long) {
    source.o.b(value)
}

// Never returns normally.
internal suspend fun awaitValue(source: u94, value: Long): Nothing =
    source.b(value)

// Snaps to the value, animates back to zero, then clears the state.
internal suspend fun snapAndReset(state: it4, value: Long) {
    state.t.f(iu3(value))
    // (1f, 1f) packed into one long: x in the high bits, y in the low bits.
    val threshold = (1.0f.toRawBits().toLong() shl 32) or (1.0f.toRawBits().toLong() and 0xffffffffL)
    val spec = fk6.k0(0.0f, 400.0f, iu3(threshold), 1)
    eh.b(state.t, iu3(0L), spec, null, 12)
    state.s.value = null
}

// Publishes the remaining time once a second until the deadline passes or the state is reset.
internal suspend fun runCountdown(gf: gf5, deadlineMillis: Long) {
    val a1 = nf5.a
    while (true) {
        val value = gf.q.value
        if (value == a1) break
        val l = deadlineMillis - System.currentTimeMillis()
        if (l <= 0L) break
        val remaining = mf5(l)
        gf.q.n(null, remaining)
        mi2.u(1000L)
    }
    gf.p.T(false)
    gf.q.n(null, a1)
}

// Waits out the timeout, then fails the pending continuation, if any.
internal suspend fun failAfterTimeout(source: ms5, timeoutMillis: Long) {
    val firstPart = timeoutMillis - 8L
    mi2.u(firstPart)
    mi2.u(8L)
    val pending = source.q
    if (pending != null) {
        val timeout = pe4(timeoutMillis)
        val failure = bv4(timeout)
        pending.i(failure)
    }
}

internal suspend fun animateToValue(source: yy5, value: Long) {
    eh.b(source.J, iu3(value), u75.d, null, 12)
}

package unnamed

import kotlinx.coroutines.delay

internal suspend fun dispatchValue(source: ValueReceiver, value: Long) {
    source.sink.send(value)
}

// Never returns normally.
internal suspend fun awaitValue(source: LatestValueHolder, value: Long): Nothing =
    source.holdUntilCancelled(value)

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
internal suspend fun runCountdown(countdown: Countdown, deadlineMillis: Long) {
    while (true) {
        if (countdown.state.value == CountdownState.IDLE) break
        val remainingMillis = deadlineMillis - System.currentTimeMillis()
        if (remainingMillis <= 0L) break
        countdown.state.n(null, CountdownRemaining(remainingMillis))
        delay(1000L)
    }
    countdown.running.set(false)
    countdown.state.n(null, CountdownState.IDLE)
}

// Waits out the timeout, then fails the pending continuation, if any.
internal suspend fun failAfterTimeout(source: PendingWait, timeoutMillis: Long) {
    delay(timeoutMillis - 8L)
    delay(8L)
    val pending = source.continuation
    if (pending != null) {
        pending.i(TimedOutException(WaitTimeout(timeoutMillis)))
    }
}

internal suspend fun animateToValue(source: AnimatedOffsetOwner, value: Long) {
    eh.b(source.offset, iu3(value), u75.d, null, 12)
}

package unnamed

/** A running countdown's state: the milliseconds left. */
data class CountdownRemaining(@JvmField val millis: Long) : CountdownState()

package unnamed

/** A countdown's state; [IDLE] is the idle (reset) state. */
open class CountdownState {
    companion object {
        @JvmField val IDLE = CountdownState()
    }
}

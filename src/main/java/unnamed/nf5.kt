package unnamed

/** A countdown's state; [a] is the idle (reset) state. */
open class nf5 {
    companion object {
        @JvmField val a = nf5()
    }
}

package unnamed

/** An int state b with an optional change listener f. */
class lj4 {
    @JvmField var b = 0
    @JvmField var f: Listener? = null

    fun interface Listener {
        fun a()
    }

    /** Tells the listener, from a coroutine. */
    suspend fun a() {
        f?.a()
    }
}

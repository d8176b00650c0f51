package unnamed

/** An int value with an optional change listener. */
class ObservedInt {
    @JvmField var value = 0
    @JvmField var listener: Listener? = null

    fun interface Listener {
        fun onChanged()
    }

    /** Tells the listener, from a coroutine. */
    suspend fun notifyListener() {
        listener?.onChanged()
    }
}

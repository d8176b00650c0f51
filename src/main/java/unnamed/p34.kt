package unnamed

/** Receives the items handed on to it. */
class p34 {
    @JvmField val items = ArrayList<Any?>()
}

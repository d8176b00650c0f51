package unnamed

/** Receives the items handed on to it. */
class ItemReceiver {
    @JvmField val items = ArrayList<Any?>()
}

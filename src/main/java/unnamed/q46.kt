package unnamed

/** A source of items [c]. */
class q46(@JvmField val c: List<*>)

package unnamed

/** A source of [items]. */
class ItemSource(@JvmField val items: List<*>)

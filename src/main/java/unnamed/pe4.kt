package unnamed

/** A timeout of [a] milliseconds. */
data class pe4(@JvmField val a: Long)

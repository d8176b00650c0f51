package unnamed

/** A running countdown's state: the milliseconds left. */
data class mf5(@JvmField val a: Long) : nf5()

package unnamed

/** A config entry; [a] is its id. */
data class s6(@JvmField val a: String)

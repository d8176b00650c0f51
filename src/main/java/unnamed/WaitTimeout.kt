package unnamed

/** A timeout of [millis] milliseconds. */
data class WaitTimeout(@JvmField val millis: Long)

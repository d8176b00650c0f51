package unnamed

/** A scroll target at offset [o]. */
class vu2(@JvmField val o: Float)

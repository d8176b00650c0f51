package unnamed

/** A scroll target at [offset]. */
class ScrollTarget(@JvmField val offset: Float)

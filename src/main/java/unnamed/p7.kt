package unnamed

/** Owner of a config entry [b]. */
class p7(@JvmField val b: s6)

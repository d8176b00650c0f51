package unnamed

/** Owner of a config [entry]. */
class ConfigOwner(@JvmField val entry: ConfigEntry)

package unnamed

/** A config entry, known by its [id]. */
data class ConfigEntry(@JvmField val id: String)

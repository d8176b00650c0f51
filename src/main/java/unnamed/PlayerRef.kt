package unnamed

/** The app's player, once connected. */
class PlayerRef(@JvmField var player: PlayerHandle? = null)

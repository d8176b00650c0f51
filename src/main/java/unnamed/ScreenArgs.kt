package unnamed

/** Arguments of a content screen: the title it shows. */
class ScreenArgs(@JvmField val title: String)

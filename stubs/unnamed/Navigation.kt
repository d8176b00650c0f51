// Stand-in for the app shell's navigation (Navigation-Compose NavController / NavHost) and its
// composition locals, tracking and the player reference the screens read. Plain: a back stack of
// routes and a list of tracked events.
package unnamed

open class Navigator {
    @JvmField val backStack = ArrayList<String>()

    fun popBackStack(): Boolean {
        if (backStack.isEmpty()) return false
        backStack.removeAt(backStack.size - 1)
        return true
    }
}

class HostController : Navigator()

object NavLocals {
    @JvmField val navigator = CompositionLocal(Fn0 { Navigator() })
    @JvmField val host = CompositionLocal(Fn0 { HostController() })
}

class Tracker {
    @JvmField val events = ArrayList<String>()

    fun track(event: String) {
        events.add(event)
    }
}

object TrackerLocals {
    @JvmField val tracker = CompositionLocal(Fn0 { Tracker() })
}

/** The app's player, once connected. */
class PlayerRef(@JvmField var player: PlayerHandle? = null)

/** Keys of the app's stored settings. */
object SettingKeys {
    @JvmField val toggleKey = "content_toggle"
}

// Stand-in for the app shell's navigation (Navigation-Compose NavController / NavHost) and its
// composition locals. Plain: a back stack of routes.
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
    @JvmField val navigator = CompositionLocal { Navigator() }
    @JvmField val host = CompositionLocal { HostController() }
}

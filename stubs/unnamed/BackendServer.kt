// Stand-in for the app's backend server (which can't be reached here). Plain: it holds config
// entries and lists by id and answers each request from what it holds; an id it doesn't hold fails.
package unnamed

object BackendServer {
    @JvmField val configs = HashMap<String, ConfigEntry>()
    @JvmField val lists = HashMap<String, List<*>>()

    fun config(id: String): ConfigEntry = configs[id] ?: throw NoSuchElementException("No config for $id")

    fun list(id: String): List<*> = lists[id] ?: throw NoSuchElementException("No list for $id")
}

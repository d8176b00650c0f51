package unnamed

/** The list service: fetches the list for an id from the backend, failures carried in the Result. */
class ListService {
    class Reply(@JvmField val items: List<*>)

    suspend fun fetch(id: String): Result<Reply> = runCatching { Reply(BackendServer.list(id)) }

    companion object {
        @JvmField val instance = ListService()
    }
}

package unnamed

/** The list service: d fetches the list for an id from the backend, failures carried in the Result. */
class tc4 {
    class Reply(@JvmField val d: List<*>)

    suspend fun d(id: String): Result<Reply> = runCatching { Reply(BackendServer.list(id)) }

    companion object {
        @JvmField val B = tc4()
    }
}

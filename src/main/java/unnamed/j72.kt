package unnamed

/** The config service: k fetches the entry for an id from the backend, failures carried in the Result. */
class j72 {
    class Reply(@JvmField val d: s6)

    suspend fun k(id: String): Result<Reply> = runCatching { Reply(BackendServer.config(id)) }

    companion object {
        @JvmField val q = j72()
    }
}

package unnamed

/** The config service: k fetches the entry for an id from [source], failures carried in the Result. */
class j72 {
    /** The remote call behind the service. */
    @JvmField var source: (suspend (String) -> Reply)? = null

    class Reply(@JvmField val d: s6)

    suspend fun k(id: String): Result<Reply> = runCatching {
        (source ?: throw IllegalStateException("No config source")).invoke(id)
    }

    companion object {
        @JvmField val q = j72()
    }
}

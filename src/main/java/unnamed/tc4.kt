package unnamed

/** The list service: d fetches the list for an id from [source], failures carried in the Result. */
class tc4 {
    /** The remote call behind the service. */
    @JvmField var source: (suspend (String) -> Reply)? = null

    class Reply(@JvmField val d: List<*>)

    suspend fun d(id: String): Result<Reply> = runCatching {
        (source ?: throw IllegalStateException("No list source")).invoke(id)
    }

    companion object {
        @JvmField val B = tc4()
    }
}

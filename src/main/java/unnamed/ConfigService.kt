package unnamed

/** The config service: fetches the entry for an id from the backend, failures carried in the Result. */
class ConfigService {
    class Reply(@JvmField val entry: ConfigEntry)

    suspend fun fetch(id: String): Result<Reply> = runCatching { Reply(BackendServer.config(id)) }

    companion object {
        @JvmField val instance = ConfigService()
    }
}

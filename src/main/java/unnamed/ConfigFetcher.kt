package unnamed

// Fetches the entry for the owner's id and unwraps its payload.
internal suspend fun fetchConfig(owner: ConfigOwner): Result<ConfigEntry> =
    ConfigService.instance.fetch(owner.entry.id).mapCatching { it.entry }

// Fetches the list for the owner's id and unwraps its payload.
internal suspend fun fetchList(owner: ConfigOwner): Result<List<*>> =
    ListService.instance.fetch(owner.entry.id).mapCatching { it.items }

package unnamed

// Fetches the entry for the owner's id and unwraps its payload.
internal suspend fun fetchConfig(owner: p7): Result<s6> =
    j72.q.k(owner.b.a).mapCatching { it.d }

// Fetches the list for the owner's id and unwraps its payload.
internal suspend fun fetchList(owner: p7): Result<List<*>> =
    tc4.B.d(owner.b.a).mapCatching { it.d }

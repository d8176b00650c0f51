package unnamed

internal suspend fun updateStateSuspending(owner: lj4) {
    owner.a()
}

// Stores the new value and notifies the listener only when it changed.
internal fun updateState(owner: lj4, value: Int) {
    if (owner.b == value) return
    owner.b = value
    owner.f?.a()
}

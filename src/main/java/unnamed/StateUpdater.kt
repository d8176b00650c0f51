package unnamed

internal suspend fun updateStateSuspending(owner: ObservedInt) {
    owner.notifyListener()
}

// Stores the new value and notifies the listener only when it changed.
internal fun updateState(owner: ObservedInt, value: Int) {
    if (owner.value == value) return
    owner.value = value
    owner.listener?.onChanged()
}

package unnamed

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow

/** Holds the latest value handed to [holdUntilCancelled], which then waits until cancelled. */
class LatestValueHolder {
    @JvmField val state = MutableStateFlow<Long?>(null)

    suspend fun holdUntilCancelled(value: Long): Nothing {
        state.value = value
        awaitCancellation()
    }
}

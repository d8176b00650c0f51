package unnamed

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow

/** Holds the latest value handed to [b], which then waits until cancelled. */
class u94 {
    @JvmField val state = MutableStateFlow<Long?>(null)

    suspend fun b(value: Long): Nothing {
        state.value = value
        awaitCancellation()
    }
}

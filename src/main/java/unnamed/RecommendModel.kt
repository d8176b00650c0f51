package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** The daily recommendation list the screen shows. */
class RecommendModel(items: List<MediaEntry> = emptyList()) {
    @JvmField val source = MutableStateFlow(items)
}

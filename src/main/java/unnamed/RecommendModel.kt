package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** The daily recommendation list the screen shows. */
class RecommendModel(items: List<MediaEntry>) {
    @JvmField val source = MutableStateFlow(items)
}

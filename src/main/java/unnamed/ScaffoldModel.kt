package unnamed

/** Model of a scaffolded screen: the state source of its entries. */
class ScaffoldModel(entries: List<String>) {
    @JvmField val entries = kotlinx.coroutines.flow.MutableStateFlow(entries)
}

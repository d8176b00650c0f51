package unnamed

/** Model of a scaffolded screen: b the state source of its entries. */
class k55(entries: List<String>) {
    @JvmField val b = kotlinx.coroutines.flow.MutableStateFlow(entries)
}

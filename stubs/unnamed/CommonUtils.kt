// Stand-in for two small library helpers called through one name: Media3's Assertions.checkState
// and Compose's rootLookaheadDelegate (the topmost lookahead node above a node).
package unnamed

object CommonUtils {
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }

    /** Walks up the coordinators while the parent still has a lookahead node. */
    @JvmStatic
    fun rootLookahead(node: LookaheadNode): LookaheadNode {
        var root = node
        while (true) {
            root = root.coordinator.wrappedBy?.getLookaheadNode() ?: return root
        }
    }
}

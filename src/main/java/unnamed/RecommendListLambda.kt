/*
 * Emits one clickable line per MediaEntry in items, labelled with its mediaId; the composer
 * arrives as the second argument.
 */
package unnamed

/** The recommendation list: one entry per item; a click plays the list from that item. */
class RecommendListLambda(
    @JvmField val player: PlayerRef,
    @JvmField val host: HostController,
    @JvmField val tracker: Tracker,
    @JvmField val items: xl5,
    @JvmField val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as ComposerScope
        @Suppress("UNCHECKED_CAST")
        val entries = items.value as List<MediaEntry>
        for ((index, entry) in entries.withIndex()) {
            // Each click first tracks "play:" plus the id, then starts playback only if a player
            // is connected. Playback gets a new copy of the whole list and this entry's index, so
            // clicking the third entry passes 2.
            composer.emit(entry.mediaId) {
                tracker.track("play:" + entry.mediaId)
                val target = player.player
                if (target != null) AppHelpers.startPlayback(target, ArrayList(entries), index)
                Unit
            }
        }
        return Unit
    }
}

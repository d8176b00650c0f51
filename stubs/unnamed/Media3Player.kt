// Stand-in for the AndroidX Media3 player (Player / MediaItem / MediaMetadata), known to the
// callers as wa4 and PlayerHandle. A plain player: it keeps the playlist state it is given and
// tells its listeners which event flags each change raised. No decoding or output.
package unnamed

import android.os.Bundle
import android.os.Looper
import android.util.SparseBooleanArray

/** What the player calls on a registered listener (the listener handed to wa4.u). */
interface PlayerListener {
    fun onEvents(player: wa4, events: ta4)
}

/** Media3 MediaItem. */
class MediaEntry(@JvmField val mediaId: String)

/** Media3 MediaMetadata.Builder. */
class MetadataBuilder {
    @JvmField var title: CharSequence? = null
    @JvmField var extras: Bundle? = null
}

/** Media3 MediaMetadata. */
class PlaylistMetadata(builder: MetadataBuilder) {
    @JvmField val title: CharSequence? = builder.title
    @JvmField val extras: Bundle? = builder.extras
}

/** Guava list helpers as the callers use them: a copy, then an unmodifiable view of it. */
object ListOps {
    @JvmStatic
    fun <T> copyItems(items: Collection<T>): List<T> = ArrayList(items)

    @JvmStatic
    fun <T> wrapItems(items: List<T>): List<T> = java.util.Collections.unmodifiableList(items)
}

/** The player. Lives on the looper it was made on (Q0). */
open class wa4(private val looper: Looper = Looper.myLooper() ?: Looper.getMainLooper()) {
    private val listeners = ArrayList<PlayerListener>()
    private val items = ArrayList<MediaEntry>()

    var playlistMetadata: PlaylistMetadata? = null
        private set
    var currentIndex = 0
        private set
    var playWhenReady = false
        private set
    /** 1 idle, 3 ready, 4 ended (Media3 STATE_* values). */
    var playbackState = 1
        private set

    /** The application looper of this player. */
    fun Q0(): Looper = looper

    /** addListener */
    fun u(listener: PlayerListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /** removeListener */
    fun o0(listener: PlayerListener) {
        listeners.remove(listener)
    }

    fun itemCount(): Int = items.size

    fun itemAt(index: Int): MediaEntry = items[index]

    fun setPlaylistMetadata(metadata: PlaylistMetadata) {
        playlistMetadata = metadata
        emit(EVENT_PLAYLIST_METADATA_CHANGED)
    }

    /** Replaces the playlist; the position goes back to the first item. */
    fun setMediaItems(newItems: List<MediaEntry>) {
        items.clear()
        items.addAll(newItems)
        currentIndex = 0
        if (items.isEmpty() && playbackState != 1) playbackState = 4
        emit(EVENT_TIMELINE_CHANGED, EVENT_MEDIA_ITEM_TRANSITION)
    }

    /** An index outside the playlist is ignored, as Media3 does for an illegal seek. */
    fun seekTo(index: Int) {
        if (index < 0 || index >= items.size) return
        currentIndex = index
        emit(EVENT_MEDIA_ITEM_TRANSITION, EVENT_POSITION_DISCONTINUITY)
    }

    fun setPlayWhenReady(value: Boolean) {
        if (playWhenReady == value) return
        playWhenReady = value
        emit(EVENT_PLAY_WHEN_READY_CHANGED)
    }

    /** Leaves the idle state: ready with items, ended without. */
    fun prepare() {
        if (playbackState != 1) return
        playbackState = if (items.isEmpty()) 4 else 3
        emit(EVENT_PLAYBACK_STATE_CHANGED)
    }

    /** Tells every listener the given event flags, as one Events value. */
    fun emit(vararg flags: Int) {
        val array = SparseBooleanArray()
        flags.forEach { array.append(it, true) }
        val events = ta4(uo1(array))
        ArrayList(listeners).forEach { it.onEvents(this, events) }
    }

    companion object {
        const val EVENT_TIMELINE_CHANGED = 0
        const val EVENT_MEDIA_ITEM_TRANSITION = 1
        const val EVENT_PLAYBACK_STATE_CHANGED = 4
        const val EVENT_PLAY_WHEN_READY_CHANGED = 5
        const val EVENT_POSITION_DISCONTINUITY = 11
        const val EVENT_PLAYLIST_METADATA_CHANGED = 15
    }
}

/** The same player under the name the screens use. */
typealias PlayerHandle = wa4

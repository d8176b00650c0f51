// Stand-in for AndroidX media-compat (MediaControllerCompat, MediaSessionCompat.Token,
// PlaybackStateCompat, AudioAttributesCompat, ParcelUtils) with a plain in-process session end:
// the token holds what the remote session would answer and records the commands sent to it.
package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.os.ResultReceiver

/** IMediaSession, the session's extra binder. */
interface SessionBinder {
    @Throws(RemoteException::class)
    fun getPlaybackState(): PlaybackSnapshot?
}

/** MediaSessionCompat.Token, standing for the session end as well. */
class SessionToken(private val extraBinder: SessionBinder? = null) {
    @JvmField var flags: Long = 0L
    @JvmField var playbackState: PlaybackState? = null
    @JvmField var playbackInfo: ControllerPlaybackInfo? = null
    /** Commands the session received, with their arguments. */
    @JvmField val commands = ArrayList<kotlin.Pair<String, Bundle?>>()

    fun getExtraBinder(): SessionBinder? = extraBinder
}

/** MediaController.PlaybackInfo as the framework controller reports it. */
class ControllerPlaybackInfo(
    @JvmField val playbackType: Int,
    @JvmField val audioAttributes: AudioAttributes?,
    @JvmField val volumeControl: Int,
    @JvmField val maxVolume: Int,
    @JvmField val currentVolume: Int,
    @JvmField val volumeControlId: String?,
)

/** MediaController.TransportControls of one session. */
class TransportControls(@JvmField val token: SessionToken)

/** The framework MediaController: every call goes to the session behind the token. */
class SessionController(context: Context, private val token: SessionToken) {
    val flags: Long get() = token.flags
    val playbackState: PlaybackState? get() = token.playbackState
    val playbackInfo: ControllerPlaybackInfo? get() = token.playbackInfo
    val transportControls: TransportControls = TransportControls(token)

    fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
        token.commands.add(kotlin.Pair(command, args))
    }
}

/** MediaControllerCompat.MediaControllerImplApi21. */
open class MediaControllerImpl(context: Context, @JvmField val token: SessionToken) {
    @JvmField val controller = SessionController(context, token)
}

/** MediaControllerCompat.MediaControllerImplApi29. */
class MediaControllerApi29(context: Context, token: SessionToken) : MediaControllerImpl(context, token)

/** PlaybackStateCompat. */
class PlaybackSnapshot(
    @JvmField val state: Int,
    @JvmField val position: Long,
    @JvmField val speed: Float,
    @JvmField val actions: Long,
) {
    companion object {
        @JvmStatic
        fun fromState(state: PlaybackState): PlaybackSnapshot =
            PlaybackSnapshot(state.state, state.position, state.playbackSpeed, state.actions)
    }
}

/** AudioAttributesCompat. */
class AudioAttributesWrapper private constructor(@JvmField val attributes: AudioAttributes) {
    companion object {
        @JvmStatic
        fun wrap(attributes: AudioAttributes?): AudioAttributesWrapper? =
            if (attributes == null) null else AudioAttributesWrapper(attributes)
    }
}

/** MediaControllerCompat.PlaybackInfo. */
class PlaybackInfoSnapshot(
    @JvmField val playbackType: Int,
    @JvmField val audioAttributes: AudioAttributesWrapper?,
    @JvmField val volumeControl: Int,
    @JvmField val maxVolume: Int,
    @JvmField val currentVolume: Int,
    @JvmField val volumeControlId: String?,
)

/** MediaControllerCompat.TransportControls around the framework controls. */
open class ControlsWrapper(@JvmField val target: Any?)

class ControlsWrapperApi29(target: Any?) : ControlsWrapper(target)

/** A queue item's description as the app hands it over; parcelled like MediaDescriptionCompat. */
class QueueItemDescription(@JvmField val mediaId: String?, @JvmField val title: CharSequence?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
        dest.writeString(title?.toString())
    }
}

object ParcelUtils {
    /** Writes the value to a parcel and reads it back with the creator. */
    @JvmStatic
    fun <T> convert(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}

object Errors {
    @JvmStatic
    fun unsupported(message: String): Nothing = throw UnsupportedOperationException(message)
}

/** MediaSessionManager.RemoteUserInfo. */
class RemoteCaller(@JvmField val packageName: String, @JvmField val pid: Int, @JvmField val uid: Int)

/** A session callback. */
interface SessionListener

/** Keeps the registered session listeners. */
class ListenerRegistry {
    @JvmField val listeners = ArrayList<SessionListener>()

    fun register(listener: SessionListener) {
        listeners.add(listener)
    }
}

/** Receives the messages of a holder's handler. */
interface HandlerOwner {
    fun handleMessage(message: Message): Boolean
}

/** Handler.Callback that hands each message to the holder's HandlerOwner (kind 1). */
class HandlerCallback(@JvmField val kind: Int, @JvmField val holder: MultiTypeHolder) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean = (holder.secondary as HandlerOwner).handleMessage(msg)
}

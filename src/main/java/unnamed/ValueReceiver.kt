package unnamed

import kotlinx.coroutines.channels.Channel

/** A value source: its sink takes the values sent to it. */
class ValueReceiver {
    @JvmField val sink = Sink()

    class Sink {
        @JvmField val channel = Channel<Long>(Channel.UNLIMITED)

        suspend fun send(value: Long) {
            channel.send(value)
        }
    }
}

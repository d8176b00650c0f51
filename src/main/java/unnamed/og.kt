package unnamed

import kotlinx.coroutines.channels.Channel

/** A value source: o takes the values sent to it. */
class og {
    @JvmField val o = Sink()

    class Sink {
        @JvmField val channel = Channel<Long>(Channel.UNLIMITED)

        suspend fun b(value: Long) {
            channel.send(value)
        }
    }
}

package unnamed

/** A countdown: the published state (remaining time or idle) and whether it runs. */
class Countdown {
    @JvmField val state = StateCell(CountdownState.IDLE)
    @JvmField val running = RunningFlag()

    class RunningFlag {
        @Volatile @JvmField var value = false

        fun set(running: Boolean) {
            value = running
        }
    }
}

package unnamed

/** A countdown: q the published state (remaining time or idle), p whether it runs. */
class gf5 {
    @JvmField val q = StateCell(nf5.a)
    @JvmField val p = RunningFlag()

    class RunningFlag {
        @Volatile @JvmField var value = false

        fun T(running: Boolean) {
            value = running
        }
    }
}

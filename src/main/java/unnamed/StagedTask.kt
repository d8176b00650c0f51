package unnamed

/** A task made of stages; itself usable as a first stage. */
interface StagedTask : FirstStage {
    fun isDone(): Boolean
}

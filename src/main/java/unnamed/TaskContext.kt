package unnamed

/** The context a staged task runs in. */
interface TaskContext

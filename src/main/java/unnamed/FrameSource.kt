package unnamed

/** Where a frame's work came from; kept on the frame as handed in. */
interface FrameSource

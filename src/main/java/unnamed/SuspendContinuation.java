/*
 * Continuation frame that keeps a suspended call's owner, source, error, timestamp and result
 * between resumptions. invokeSuspend stores the incoming result, sets the top bit of label, and
 * re-enters SuspendOps.resume with this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public class SuspendContinuation extends SuspendFrame {

    public FrameOwner owner;

    public FrameSource source;

    public Throwable error;

    public long timestamp;

    public Object result;

    public int label;

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Only the highest bit is ORed in, so the lower bits of label are kept when the call
        // resumes.
        label |= 0x80000000;
        return SuspendOps.resume(null, null, this);
    }

    public SuspendContinuation(Continuation<Object> continuation) {
        super(continuation);
    }
}

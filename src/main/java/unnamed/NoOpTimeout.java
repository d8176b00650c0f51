/*
 * Timeout policy that ignores every setting: deadline and timeout return this without storing
 * anything, and clearDeadline does nothing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends TimeoutPolicy {
    @Override
    public final TimeoutPolicy deadline(long l) {
        TimeUnit.MILLISECONDS.getClass();
        return this;
    }

    @Override
    public final TimeoutPolicy timeout(long l) {
        return this;
    }

    @Override
    public final void clearDeadline() {
    }
}

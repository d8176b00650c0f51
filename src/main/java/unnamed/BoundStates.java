/*
 * Immutable triple of BoundState values with value-based equality. Two instances are equal when
 * all three slots are equal, and hashCode combines the same three slots so it agrees with equals.
 */
package unnamed;

import java.util.Objects;

/** The three load states (refresh, prepend, append). */
public final class BoundStates {

    public final BoundState first;

    public final BoundState second;

    public final BoundState third;

    public BoundStates(BoundState first, BoundState second, BoundState third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof check also rejects null, so equals(null) returns false.
        if (!(other instanceof BoundStates)) return false;
        BoundStates states = (BoundStates) other;
        return Objects.equals(first, states.first) && Objects.equals(second, states.second) && Objects.equals(third, states.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }
}

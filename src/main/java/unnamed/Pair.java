/*
 * Immutable pair of two nullable values with value equality.
 */
package unnamed;

import java.util.Objects;

public final class Pair {
	public final Object first;
	public final Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair p = (Pair) obj;
		// Objects.equals treats two nulls as equal, so Pair(null, x) equals another Pair(null, x).
		return Objects.equals(p.first, first) && Objects.equals(p.second, second);
	}

	@Override
	public final int hashCode() {
		int firstHash = first == null ? 0 : first.hashCode();
		int secondHash = second == null ? 0 : second.hashCode();
		// XOR makes Pair(a, b) and Pair(b, a) hash the same, and a null part adds 0.
		return firstHash ^ secondHash;
	}

	@Override
	public final String toString() {
		return "Pair{" + first + " " + second + "}";
	}
}

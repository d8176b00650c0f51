/*
 * Modifier element that creates or updates an IntrinsicSizeModifier from a ScrollerState, always
 * with vertical set to true. Two elements are equal exactly when their states are equal. The hash
 * mixes the state hash with fixed boolean hashes, so equal elements hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IntrinsicSizeElement extends ModifierElement {

    public final ScrollerState state;

    /**
     * Reuses an existing node by giving it the current state, so the node does not need to be
     * recreated when the element changes.
     */
    @Override
    public final void update(ModifierNode node) {
        IntrinsicSizeModifier modifierNode = (IntrinsicSizeModifier) node;
        modifierNode.modifierState = state;
        modifierNode.vertical = true;
    }

    @Override
    public final boolean equals(Object other) {
        IntrinsicSizeElement intrinsicSizeElement = other instanceof IntrinsicSizeElement ? (IntrinsicSizeElement) other : null;
        if (intrinsicSizeElement == null) {
            return false;
        } else {
            return Intrinsics.areEqual(state, intrinsicSizeElement.state);
        }
    }

    @Override
    public final int hashCode() {
        int value = state.hashCode() * 31;
        value = ObjectHelpers.hashWithBoolean(value, 31, false);
        return Boolean.hashCode(true) + value;
    }

    public IntrinsicSizeElement(ScrollerState state) {
        this.state = state;
    }

    @Override
    public final ModifierNode create() {
        IntrinsicSizeModifier modifier = new IntrinsicSizeModifier();
        modifier.modifierState = state;
        modifier.vertical = true;
        return modifier;
    }
}

/*
 * Placement callback that places a placeable shifted back by offset along one axis. kind 0 moves
 * it left, and any other kind moves it up. Example: offset 30 with kind 0 places it at (−30, 0).
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OffsetPlacementAction implements Function1<Object, Object> {

    public final LayoutPlaceable placeable;

    public final int offset;

    public final int kind;

    public OffsetPlacementAction(int offset, int kind, LayoutPlaceable placeable) {
        this.kind = kind;
        this.placeable = placeable;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object placementScope) {
        switch (kind) {
            case 0:
                PlacementContext.place((PlacementContext) placementScope, placeable, -offset, 0);
                return Unit.INSTANCE;
            default:
                PlacementContext.place((PlacementContext) placementScope, placeable, 0, -offset);
                return Unit.INSTANCE;
        }
    }
}

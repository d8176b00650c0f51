/*
 * Layout coordinates for a lookahead node. Most queries go to the node's underlying coordinator,
 * shifted by rootOffset. rootOffset is the gap between this node's lookahead position relative to
 * its lookahead root and the coordinator's own position relative to the root coordinator.
 * transformFrom handles three cases. A source of the same kind that shares a lookahead ancestor
 * uses integer positions. One without a shared ancestor goes through both lookahead roots. Any
 * other source is measured through the root's coordinator.
 */
package unnamed;

public final class NodeCoordinates implements LayoutCoords {

    public final LookaheadNode nodeCoordinator;

    public NodeCoordinates(LookaheadNode nodeCoordinator) {
        this.nodeCoordinator = nodeCoordinator;
    }

    @Override
    public final void transformToScreen(float[] matrix) {
        nodeCoordinator.coordinator.transformToScreen(matrix);
    }

    /**
     * Packs width into the high 32 bits and height into the low 32 bits. Example: 100 × 40 gives
     * (100 << 32) | 40.
     */
    @Override
    public final long getSize() {
        LayoutPlaceable placeable = nodeCoordinator;
        return (long) placeable.width << 32 | placeable.height & 4294967295L;
    }

    /**
     * Both parent lookups fail when the node is detached. They return the lookahead coordinates of
     * the wrapping coordinator, or null when there is none. getParentCoordinates starts from the
     * layout node's outermost coordinator, and getParentCoordinatesOrNull starts from this
     * coordinator.
     */
    @Override
    public final LayoutCoords getParentCoordinatesOrNull() {
        if (!this.isAttached()) {
            StateErrors.fail("LayoutCoordinate operations are only valid when isAttached is true");
        }

        CoordinatorNode wrapper = nodeCoordinator.coordinator.wrappedBy;
        if (wrapper != null) {
            LookaheadNode lookahead = wrapper.getLookaheadNode();
            if (lookahead != null) {
                return lookahead.coordinates;
            }
        }

        return null;
    }

    @Override
    public final LayoutCoords getParentCoordinates() {
        if (!this.isAttached()) {
            StateErrors.fail("LayoutCoordinate operations are only valid when isAttached is true");
        }

        CoordinatorNode wrapper = ((CoordinatorNode) nodeCoordinator.coordinator.layoutNode.nodes.outer).wrappedBy;
        if (wrapper != null) {
            LookaheadNode lookahead = wrapper.getLookaheadNode();
            if (lookahead != null) {
                return lookahead.coordinates;
            }
        }

        return null;
    }

    @Override
    public final Bounds localBoundingBoxOf(LayoutCoords sourceCoordinates, boolean clipBounds) {
        return nodeCoordinator.coordinator.localBoundingBoxOf(sourceCoordinates, clipBounds);
    }

    @Override
    public final boolean isAttached() {
        return nodeCoordinator.coordinator.getTail().attached;
    }

    /**
     * The coordinator works in non-lookahead space, so rootOffset is added back to express its
     * result in lookahead terms.
     */
    @Override
    public final long localToRoot(long relativeToLocal) {
        long rootPosition = nodeCoordinator.coordinator.localToRoot(relativeToLocal);
        return Offsets.plus(rootPosition, rootOffset());
    }

    @Override
    public final long localPositionOf(LayoutCoords sourceCoordinates, long relativeToSource) {
        return transformFrom(sourceCoordinates, relativeToSource, true);
    }

    @Override
    public final long rootToLocal(long relativeToWindow) {
        return Offsets.plus(nodeCoordinator.coordinator.rootToLocal(relativeToWindow), rootOffset());
    }


    @Override
    public final long localToWindow(long relativeToLocal) {
        return nodeCoordinator.coordinator.localToWindow(Offsets.plus(relativeToLocal, rootOffset()));
    }


    @Override
    public final long windowToLocal(long relativeToWindow) {
        return nodeCoordinator.coordinator.windowToLocal(Offsets.plus(relativeToWindow, rootOffset()));
    }

    @Override
    public final long windowToRoot(long relativeToWindow) {
        return nodeCoordinator.coordinator.windowToRoot(Offsets.plus(relativeToWindow, rootOffset()));
    }

    @Override
    public final boolean isPlacedUnderMotionFrame() {
        return nodeCoordinator.placedUnderMotionFrame;
    }

    /**
     * Measures the root lookahead's position twice, once through these coordinates and once
     * through the coordinators, and returns the first minus the second. Example: if transformFrom
     * gives (10, 5) and the coordinator gives (7, 5), the offset is (3, 0).
     */
    public final long rootOffset() {
        LookaheadNode lookahead = nodeCoordinator;
        LookaheadNode root = CommonUtils.rootLookahead(lookahead);
        return Offsets.minus(transformFrom(root.coordinates, 0L, true), lookahead.coordinator.transformFrom(root.coordinator, 0L, true));
    }

    @Override
    public final long transformFrom(LayoutCoords sourceCoordinates, long relativeToSource, boolean rootCoordinate) {
        LookaheadNode lookahead = nodeCoordinator;
        if (sourceCoordinates instanceof NodeCoordinates) {

            LookaheadNode otherCoordinator = ((NodeCoordinates) sourceCoordinates).nodeCoordinator;
            CoordinatorNode otherNode = otherCoordinator.coordinator;
            // Flags the other coordinator's coordinates as in use before its position is read.
            otherNode.onCoordinatesUsed();

            LookaheadNode commonAncestor = lookahead.coordinator.findCommonAncestor(otherNode).getLookaheadNode();
            if (commonAncestor != null) {
                boolean notRootCoordinate = !rootCoordinate;
                long positionInAncestor = otherCoordinator.positionIn(commonAncestor, notRootCoordinate);

                // relativeToSource is rounded to whole pixels so it can be combined with the
                // integer positions positionIn returns.
                long offsetInAncestor = OffsetRounding.round(relativeToSource);

                // The point is source position plus offset, minus this node's position, all
                // measured in the common ancestor.
                long combinedOffset = IntOffsets.minus(IntOffsets.plus(positionInAncestor, offsetInAncestor), lookahead.positionIn(commonAncestor, notRootCoordinate));

                // The integer x (high half) and y (low half) are each widened to float and
                // repacked as float bits. For example, integer (3, 5) becomes the packed floats
                // 3.0 and 5.0.
                return ((long) Float.floatToRawIntBits((int) (combinedOffset >> 32))) << 32 | (Float.floatToRawIntBits((int) (combinedOffset & 4294967295L)) & 4294967295L);
            }

            // no common lookahead ancestor: go through both lookahead roots
            LookaheadNode otherRoot = CommonUtils.rootLookahead(otherCoordinator);
            boolean notRootCoordinate = !rootCoordinate;
            // Builds the source point relative to the other root's lookahead, then subtracts this
            // node's position relative to its own root. The difference is handed to the root's
            // wrapping coordinator to bridge the two trees.
            long offsetInOtherRoot = IntOffsets.plus(IntOffsets.plus(otherCoordinator.positionIn(otherRoot, notRootCoordinate), otherRoot.position), OffsetRounding.round(relativeToSource));
            LookaheadNode root = CommonUtils.rootLookahead(lookahead);
            long rootDifference = IntOffsets.minus(offsetInOtherRoot, IntOffsets.plus(lookahead.positionIn(root, notRootCoordinate), root.position));
            long high = Float.floatToRawIntBits((int) (rootDifference >> 32));
            long packed = Float.floatToRawIntBits((int) (rootDifference & 4294967295L)) & 4294967295L | high << 32;
            CoordinatorNode rootParent = root.coordinator.wrappedBy;
            // Both roots must have a wrapping coordinator here; a null one fails at this point
            // before the transform.
            rootParent.getClass();
            CoordinatorNode otherRootParent = otherRoot.coordinator.wrappedBy;
            otherRootParent.getClass();
            return rootParent.transformFrom(otherRootParent, packed, rootCoordinate);

        } else {

            LookaheadNode rootCoordinator = CommonUtils.rootLookahead(lookahead);


            CoordinatorNode lookaheadDelegate = rootCoordinator.coordinator;

            // For other kinds of source, this node is first placed relative to the root's
            // lookahead coordinates, a recursive call that takes the NodeCoordinates branch. The
            // root's float position is then subtracted.
            long offsetInRoot = transformFrom(rootCoordinator.coordinates, relativeToSource, rootCoordinate);

            long rootPosition = rootCoordinator.position;
            long combinedOffset = Offsets.minus(offsetInRoot, ((long) Float.floatToRawIntBits((int) (rootPosition >> 32))) << 32 |
                    Float.floatToRawIntBits((int) (rootPosition & 4294967295L)) & 4294967295L);

            // Falls back to the root delegate itself when it has no parent coordinates, so some
            // base is always there to measure the source against.
            LayoutCoords parentCoordinates = lookaheadDelegate.getParentCoordinatesOrNull();
            if (parentCoordinates == null) {
                parentCoordinates = lookaheadDelegate;
            }

            long sourceOffset = ((CoordinatorNode) parentCoordinates).transformFrom(sourceCoordinates, 0L, rootCoordinate);

            return Offsets.plus(combinedOffset, sourceOffset);
        }
    }
}

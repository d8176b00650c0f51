/*
 * Layout and semantics node that measures its child without a bound along one axis and clips the
 * result to the incoming constraints. It publishes the overflow as the scroll range, plus viewport
 * and content sizes, to the shared ScrollerState. Intrinsic queries get an unbounded extent along
 * the scrolled axis. Semantics expose the scroll range for whichever axis is active.
 */
package unnamed;

public final class IntrinsicSizeModifier extends ModifierNode implements MeasuringNode, SemanticsNode {

    public ScrollerState modifierState;
    public boolean vertical;

    /**
     * When vertical, width questions pass an unbounded height, because the child can grow downward
     * without limit. Height questions pass the given width through.
     */
    @Override
    public final int minIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int height) {
        return measurable.minIntrinsicWidth(vertical ? Integer.MAX_VALUE : height);
    }

    @Override
    public final int maxIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int height) {
        return measurable.maxIntrinsicWidth(vertical ? Integer.MAX_VALUE : height);
    }

    @Override
    public final int minIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int width) {
        return measurable.minIntrinsicHeight(vertical ? width : Integer.MAX_VALUE);
    }

    @Override
    public final int maxIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int width) {
        return measurable.maxIntrinsicHeight(vertical ? width : Integer.MAX_VALUE);
    }

    @Override
    public final MeasureOutcome measure(MeasureContext scope, MeasurableNode measurable, long constraints) {
        ScrollOrientation orientation = vertical ? ScrollOrientation.Vertical : ScrollOrientation.Horizontal;
        ScrollChecks.checkConstraints(constraints, orientation);
        // the scrolled axis is measured without an upper bound
        int childMaxHeight = vertical ? Integer.MAX_VALUE : ConstraintsUtil.maxHeight(constraints);
        int childMaxWidth = vertical ? ConstraintsUtil.maxWidth(constraints) : Integer.MAX_VALUE;
        LayoutPlaceable placeable = measurable.measure(ConstraintsUtil.copy(0, childMaxWidth, 0, childMaxHeight, 5, constraints));

        // The layout size is the child size clipped to the constraint maximums. Example: vertical,
        // maxHeight 500, child height 1200 gives height 500.
        int maxWidth = ConstraintsUtil.maxWidth(constraints);
        int width = placeable.width;
        if (width > maxWidth) {
            width = maxWidth;
        }
        int maxHeight = ConstraintsUtil.maxHeight(constraints);
        int height = placeable.height;
        if (height > maxHeight) {
            height = maxHeight;
        }

        // The scroll range is the clipped-off part of the scrolled axis, here 1200 − 500 = 700; a
        // child that fits gives 0.
        int scrollRange = placeable.height - height;
        int horizontalRange = placeable.width - width;
        if (!vertical) {
            scrollRange = horizontalRange;
        }

        modifierState.setMaxValue(scrollRange);
        modifierState.viewportSize.setIntValue(vertical ? height : width);
        modifierState.contentSize.setIntValue(vertical ? placeable.height : placeable.width);
        // The placement block receives the range and the placeable so it can offset the child by
        // the current scroll position.
        ScrollPlacementBlock placementBlock = new ScrollPlacementBlock(this, scrollRange, placeable, 2);
        return scope.layout(width, height, EmptyMapHolder.INSTANCE, placementBlock);
    }

    @Override
    public final void applySemantics(SemanticsConfig semantics) {
        SemanticsAccessors.prepare(semantics);
        // Getters 0 and 1 read values from this node lazily, so the semantics follow later scroll
        // changes without being rebuilt.
        AxisRange accessorMethods = new AxisRange(new ScrollValueGetter(this, 0), new ScrollValueGetter(this, 1));
        if (vertical) {
            SemanticsKey key = SemanticsKeys.VERTICAL_SCROLL_AXIS_RANGE;
            PropertyRef property = SemanticsAccessors.PROPERTIES[13];
            semantics.set(key, accessorMethods);
        } else {
            SemanticsKey key = SemanticsKeys.HORIZONTAL_SCROLL_AXIS_RANGE;
            PropertyRef property = SemanticsAccessors.PROPERTIES[12];
            semantics.set(key, accessorMethods);
        }
    }
}

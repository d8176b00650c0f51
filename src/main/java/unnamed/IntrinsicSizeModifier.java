package unnamed;

public final class IntrinsicSizeModifier extends ModifierNode implements MeasuringNode, SemanticsNode {

    public ScrollerState modifierState;
    public boolean vertical;

    @Override
    public final int minIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int h) {
        int i = vertical ? Integer.MAX_VALUE : h;
        return measurable.minIntrinsicWidth(i);
    }

    @Override
    public final int maxIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int h) {
        int i = vertical ? Integer.MAX_VALUE : h;
        return measurable.maxIntrinsicWidth(i);
    }

    @Override
    public final int minIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int w) {
        int i = vertical ? w : Integer.MAX_VALUE;
        return measurable.minIntrinsicHeight(i);
    }

    @Override
    public final int maxIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int w) {
        int i = vertical ? w : Integer.MAX_VALUE;
        return measurable.maxIntrinsicHeight(i);
    }

    @Override
    public final MeasureOutcome measure(MeasureContext scope, MeasurableNode measurable, long constraints) {
        ScrollOrientation orientation = vertical ? ScrollOrientation.Vertical : ScrollOrientation.Horizontal;
        ScrollChecks.checkConstraints(constraints, orientation);
        // the scrolled axis is measured without an upper bound
        int childMaxHeight = vertical ? Integer.MAX_VALUE : ConstraintsUtil.maxHeight(constraints);
        int childMaxWidth = vertical ? ConstraintsUtil.maxWidth(constraints) : Integer.MAX_VALUE;
        LayoutPlaceable placeable = measurable.measure(ConstraintsUtil.copy(0, childMaxWidth, 0, childMaxHeight, 5, constraints));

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

        int scrollRange = placeable.height - height;
        int horizontalRange = placeable.width - width;
        if (!vertical) {
            scrollRange = horizontalRange;
        }

        modifierState.setMaxValue(scrollRange);
        ScrollerState state = modifierState;
        int viewportSize = vertical ? height : width;
        state.viewportSize.setIntValue(viewportSize);
        ScrollerState state1 = modifierState;
        int contentSize = vertical ? placeable.height : placeable.width;
        state1.contentSize.setIntValue(contentSize);
        ScrollPlacementBlock placementBlock = new ScrollPlacementBlock(this, scrollRange, placeable, 2);
        return scope.layout(width, height, EmptyMapHolder.INSTANCE, placementBlock);
    }

    @Override
    public final void applySemantics(SemanticsConfig semantics) {
        SemanticsAccessors.prepare(semantics);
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

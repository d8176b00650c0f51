package unnamed;

import kotlin.Unit;

public final class ContentBindingAction implements Callback2 {
    public final ContentRenderer renderer;
    public final ParentScope parentScope;
    public final Viewport viewport;
    public final Callback1 density;
    public final PathFactory pathFactory;
    public final boolean enabled;
    public final BoundsSpec bounds;
    public final Callback2 leading;
    public final Callback2 trailing;
    public final Callback2 center;
    public final ScrollerState state;
    public final ChangeListener listener;
    public final FrameClock clock;
    public final TaskScheduler scheduler;
    public final EventHandler handler;

    public ContentBindingAction(ContentRenderer renderer, ParentScope parentScope, Viewport viewport, Callback1 density,
            PathFactory pathFactory, boolean enabled, BoundsSpec bounds, Callback2 leading, Callback2 trailing,
            Callback2 center, ScrollerState state, ChangeListener listener, FrameClock clock, TaskScheduler scheduler,
            EventHandler handler, int flags) {
        this.renderer = renderer;
        this.parentScope = parentScope;
        this.viewport = viewport;
        this.density = density;
        this.pathFactory = pathFactory;
        this.enabled = enabled;
        this.bounds = bounds;
        this.leading = leading;
        this.trailing = trailing;
        this.center = center;
        this.state = state;
        this.listener = listener;
        this.clock = clock;
        this.scheduler = scheduler;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposeContext context = (ComposeContext) composer;
        ((Integer) changed).getClass();

        int changedFlags = ComposeHelpers.updateChangedFlags(918555649);

        renderer.render(parentScope, viewport, density, pathFactory, enabled, bounds, leading, trailing, center, state, listener, clock, scheduler, handler, context, changedFlags);
        return Unit.INSTANCE;
    }
}

/*
 * Wraps fifteen captured render arguments as a two-argument function. When invoked with a composer
 * it calls renderer.render once with the stored values, the composer cast to ComposeContext and a
 * flags value from ComposeHelpers.updateChangedFlags. The values are fixed at construction and
 * never change, so each call renders with the same inputs.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentBindingAction implements Function2<Object, Object, Object> {
    public final ContentRenderer renderer;
    public final ParentScope parentScope;
    public final Viewport viewport;
    public final Function1<Object, Object> density;
    public final PathFactory pathFactory;
    public final boolean enabled;
    public final BoundsSpec bounds;
    public final Function2<Object, Object, Object> leading;
    public final Function2<Object, Object, Object> trailing;
    public final Function2<Object, Object, Object> center;
    public final ScrollerState state;
    public final ChangeListener listener;
    public final FrameClock clock;
    public final TaskScheduler scheduler;
    public final EventHandler handler;

    /**
     * The flags argument is accepted but not stored; every invoke computes its own flags value.
     */
    public ContentBindingAction(ContentRenderer renderer, ParentScope parentScope, Viewport viewport,
            Function1<Object, Object> density, PathFactory pathFactory, boolean enabled, BoundsSpec bounds,
            Function2<Object, Object, Object> leading, Function2<Object, Object, Object> trailing,
            Function2<Object, Object, Object> center, ScrollerState state, ChangeListener listener, FrameClock clock,
            TaskScheduler scheduler, EventHandler handler, int flags) {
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

    /**
     * The composer must be a ComposeContext and changed must be an Integer, or a
     * ClassCastException is thrown before any rendering. The changed value is not used past that
     * check.
     */
    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposeContext context = (ComposeContext) composer;
        ((Integer) changed).getClass();

        // The constant is passed unchanged on every call, so the flags are the same no matter what
        // changed holds.
        int changedFlags = ComposeHelpers.updateChangedFlags(918555649);

        renderer.render(parentScope, viewport, density, pathFactory, enabled, bounds, leading, trailing, center, state, listener, clock, scheduler, handler, context, changedFlags);
        // Returns Unit because only the render side effect matters.
        return Unit.INSTANCE;
    }
}

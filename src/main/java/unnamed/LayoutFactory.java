/*
 * Contract for building a LayoutResult from a widget id, a configuration and the ids of the
 * required resources.
 */
package unnamed;

public interface LayoutFactory {
    LayoutResult create(int widgetId, LayoutConfig configuration, int[] requiredResources);
}

/*
 * Base for element lists: it starts with a count of zero and iterates through an ElementIterator
 * built over itself.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractElementList extends ElementCollection {
    public AbstractElementList() {
        count = 0;
    }

    @Override
    public final Iterator iterator() {
        return new ElementIterator(this);
    }

}

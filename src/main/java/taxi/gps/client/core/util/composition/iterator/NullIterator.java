package taxi.gps.client.core.util.composition.iterator;

import java.util.Iterator;

/**
 * Iterator of a leaf component: there is nothing to iterate.
 */
public class NullIterator<T> implements Iterator<T> {

    @Override
    public boolean hasNext() {
        return false;
    }

    /**
     * Returns null, like {@link CompositeIterator} when exhausted.
     */
    @Override
    public T next() {
        return null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}

/*
 * Base of a composite tree. Leaves keep add, remove and getChild, which throw
 * UnsupportedOperationException; composites override them, and each subclass supplies
 * createIterator.
 */
package taxi.gps.client.core.util.composition;

import java.util.Iterator;

public abstract class BaseComponent<T> {

    public void add (T component) {
        throw new UnsupportedOperationException();
    }

    public void remove(T component) {
        throw new UnsupportedOperationException();
    }

    public T getChild(int i) {
        throw new UnsupportedOperationException();
    }

    public abstract Iterator<T> createIterator();
}

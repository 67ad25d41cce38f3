package taxi.gps.client.core.util.composition.iterator;

import java.util.Iterator;
import java.util.Stack;

import taxi.gps.client.core.util.composition.BaseComponent;

/**
 * Walks the tree depth-first in pre-order: each component is returned before its descendants. A
 * stack holds one iterator per open level.
 */
public class CompositeIterator<T extends BaseComponent<T>> implements Iterator<T> {

    final Stack<Iterator<T>> stack = new Stack<Iterator<T>>();

    public CompositeIterator(Iterator<T> iterator) {
        stack.push(iterator);
    }

    @Override
    public T next() {
        if (hasNext()) {
            Iterator<T> iterator = stack.peek();
            T component = iterator.next();
            // Holds for every non-null element, so its children are visited before its next
            // sibling. A null element is returned without descending. A composite's own iterator
            // descends by itself, so only its children's iterator is pushed, or they come twice.
            if (component instanceof BaseComponent) {
                Iterator<T> children = component.createIterator();
                stack.push(children instanceof CompositeIterator ? ((CompositeIterator<T>) children).stack.peek() : children);
            }
            return component;
        }

        // Returns null when exhausted rather than throwing NoSuchElementException.
        return null;
    }

    @Override
    public boolean hasNext() {
        if (stack.empty()) {
            return false;
        }

        Iterator<T> iterator = stack.peek();
        if (!iterator.hasNext()) {
            // Exhausted levels are popped until one has elements left or the stack is empty. The
            // recursion depth is at most the nesting depth.
            stack.pop();
            return hasNext();
        }

        return true;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}

package taxi.gps.client.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners of a value and notifies them of every new one.
 */
public class TaxiObserver<T> {

    private final List<OnObserverChangeListener<T>> mListeners = new ArrayList<OnObserverChangeListener<T>>();

    /**
     * A listener already added is not added twice.
     */
    public void add(final OnObserverChangeListener<T> listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void remove(final OnObserverChangeListener<T> listener) {
        mListeners.remove(listener);
    }

    public void clear() {
        mListeners.clear();
    }

    /**
     * Iterates over a copy, so listeners may add or remove themselves while being notified.
     */
    public void notifyListeners(final T value) {
        for (OnObserverChangeListener<T> listener : new ArrayList<OnObserverChangeListener<T>>(mListeners)) {
            listener.onObserverChanged(value);
        }
    }

    public interface OnObserverChangeListener<T> {

        void onObserverChanged(T value);
    }
}

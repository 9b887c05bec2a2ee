package com.ss.union.gamecommon.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener list that may be changed while it is being iterated.
 */
public class CallbackList<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<>();

    public void add(T item) {
        if (item != null) {
            // Nulls are ignored, and a listener already present is not added twice.
            items.addIfAbsent(item);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator walks a snapshot: changes made during iteration do not show, and its remove
        // is unsupported.
        return items.iterator();
    }
}

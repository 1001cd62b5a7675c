/*
 * FIFO queue that blocks takers until an item arrives, using the object's monitor for both the
 * lock and the signal.
 */
package utils;

import java.util.LinkedList;

/**
 * Thread-safe Queue whose dequeue waits until an item is there
 */
public class BlockQueue implements Queue {

    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void enqueue(Object item) {
        items.addLast(item);
        // Wakes every waiter; each one rechecks emptiness in the loop, so only as many proceed as
        // there are items.
        notifyAll();
    }

    public synchronized Object dequeue() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and null returned, so a caller's loop sees null
                // rather than blocking again.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.removeFirst();
    }
}

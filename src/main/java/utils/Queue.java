package utils;

/**
 * FIFO of messages passed between the transports, the launcher and the listener
 */
public interface Queue {

    public void enqueue(Object item);

    public Object dequeue();
}

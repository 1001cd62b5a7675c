/*
 * Gives an event as two strings: the module it belongs to and its content.
 */
package vasp;

/**
 * Event
 */
public interface Event {
    public String getModule();
    public String getContent();
}

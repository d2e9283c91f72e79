/*
 * Declares a shared listener whose single method signals that work is done.
 */
package belvotro.clipboard.library.callback;

/**
 * Common callback interfaces
 */
public interface Callbacks
{
    interface Listener
    {
        public void onDone();
    }
}

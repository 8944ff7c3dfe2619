/*
 * Declares a Runnable task that can also be told to stop.
 */
package app.http;

public interface RequestHandler extends Runnable {
    void stop();
}

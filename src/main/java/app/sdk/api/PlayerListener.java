/*
 * Declares an empty type that CoreController.setPlayerListener takes as listener.
 */
package app.sdk.api;

public interface PlayerListener {
}

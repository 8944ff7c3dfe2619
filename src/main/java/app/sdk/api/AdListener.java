/*
 * Declares an empty type that CoreController.setStateListener takes as listener.
 */
package app.sdk.api;

public interface AdListener {
}

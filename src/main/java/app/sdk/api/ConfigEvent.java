/*
 * Declares an empty type that CoreController.setConnectionListener takes as listener.
 */
package app.sdk.api;

public interface ConfigEvent {
}

/*
 * Declares an empty type that CoreController.setServiceManager accepts.
 */
package app.sdk.api;

public interface ServiceManager {
}

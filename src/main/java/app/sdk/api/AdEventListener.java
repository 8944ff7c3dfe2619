/*
 * Declares an empty interface; it has no methods to implement.
 */
package app.sdk.api;

public interface AdEventListener {
}

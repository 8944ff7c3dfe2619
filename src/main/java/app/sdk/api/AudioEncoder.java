/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package app.sdk.api;

public interface AudioEncoder {
}

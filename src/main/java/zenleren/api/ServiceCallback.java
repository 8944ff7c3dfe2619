/*
 * Declares an empty interface with no methods to implement.
 */
package zenleren.api;

public interface ServiceCallback {
}

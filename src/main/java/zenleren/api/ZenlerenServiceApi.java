/*
 * Declares an empty interface; it requires no methods of implementors.
 */
package zenleren.api;

public interface ZenlerenServiceApi {
}

/*
 * Supplies a value of type T, taking no input and declaring no checked exception.
 */
package app.util.function;

public interface Producer<T> {
  T get();
}

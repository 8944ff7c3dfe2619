/*
 * Supplies a T value while letting the checked exception type E propagate.
 */
package app.util.function;

public interface ThrowingProducer<T, E extends Throwable> {
  T get() throws E;
}

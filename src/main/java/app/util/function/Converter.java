/*
 * Generic single-method mapping from an INPUT value to an OUTPUT value.
 */
package app.util.function;

public interface Converter<INPUT, OUTPUT> {
  OUTPUT convert(INPUT input);
}

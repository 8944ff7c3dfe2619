/*
 * Declares one method that supplies a piece of text when called.
 */
package app.http.header;

public interface TextSource {
  String readText();
}

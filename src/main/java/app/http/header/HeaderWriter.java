/*
 * Declares a sink that takes one header line per call.
 */
package app.http.header;

public interface HeaderWriter {
    void add(String header);
}

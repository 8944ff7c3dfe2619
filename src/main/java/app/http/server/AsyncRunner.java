/*
 * Contract for running request handlers asynchronously, removing one, and stopping all.
 */
package app.http.server;

import app.http.RequestHandler;

public interface AsyncRunner {
  void exec(RequestHandler code);

  void closeAll();

  void remove(RequestHandler requestHandler);
}

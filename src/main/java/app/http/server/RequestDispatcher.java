/*
 * Runs each request handler on its own new daemon thread and keeps running handlers in a
 * synchronized list; closeAll stops every handler in that list, and remove drops one from it.
 */
package app.http.server;

import app.http.RequestHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestDispatcher implements AsyncRunner {
  public final List<RequestHandler> activeRequests = Collections.synchronizedList(new ArrayList<>());
  public long requestCount;

  @Override
  public void closeAll() {
    // copy of the list for concurrency
    for (RequestHandler request : new ArrayList<>(activeRequests)) {
      request.stop();
    }
  }

  @Override
  public void exec(RequestHandler code) {
    // Incremented before newThread so that the thread name carries this request's ordinal; for
    // example, the third exec call names its thread with #3.
    requestCount++;
    activeRequests.add(code);
    Thread executing = newThread(code);
    executing.start();
  }

  public Thread newThread(RequestHandler code) {
    Thread t = new Thread(code);
    t.setDaemon(true);
    t.setName("NanoHttpd Request Processor (#" + requestCount + ")");
    return t;
  }

  @Override
  public void remove(RequestHandler requestHandler) {
    activeRequests.remove(requestHandler);
  }
}

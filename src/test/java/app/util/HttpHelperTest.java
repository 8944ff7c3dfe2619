/*
 * Checks that HttpHelper reports status -1 when a POST cannot connect in time, using a loopback
 * server socket that never accepts and whose queue is filled first.
 */
package app.util;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;

public class HttpHelperTest {
    /** A POST to a host that takes no more connections ends with status -1 after the timeout. */
    @Test(timeout = 10000)
    public void postToHostThatDoesNotAnswerTimesOut() throws Exception {
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Backlog 1 is only a hint, so sockets connect until the queue is full and a connect fails
        // after 300 ms; later connects then hang.
        try {
            while (true) new Socket().connect(host.getLocalSocketAddress(), 300);
        } catch (SocketTimeoutException full) {
        }
        HttpHelper.HttpRequest request = new HttpHelper.HttpRequest().setUrl("http://127.0.0.1:" + host.getLocalPort() + "/").setTimeout(500);
        request.method = "POST";
        // Status -1 is the failure value the request returns instead of throwing.
        assertEquals(-1, request.execute().statusCode);
    }
}

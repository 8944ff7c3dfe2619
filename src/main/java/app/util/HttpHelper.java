/*
 * Sends one HTTP request through HttpURLConnection and wraps either the reply or the thrown
 * exception in an HttpResponse, so execute never throws. A caller sets an HttpRequest's public
 * fields or chained setters, then calls execute. Execute applies the headers, the redirect policy
 * and the shared static timeout before it sends. HttpResponse reads the whole body into bytes and
 * text when it is built; on failure statusCode is -1 and text holds the exception's string form.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpHelper {

    /**
     * In milliseconds and used for both the connect and read timeouts; because it is static, one
     * value is shared by every request, so any change affects all later execute calls.
     */
    public static int timeout = 10 * 1000;

    public static int getTimeout() {
        return timeout;
    }

    public static int setTimeout(int timeout) {
        return HttpHelper.timeout = timeout;
    }

    public static class HttpRequest {
        public String method = "GET";
        public String url;
        public byte[] body = new byte[]{};
        public Map<String, String> headers = new HashMap<>();
        public boolean followRedirects = true;

        public HttpResponse execute() {
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    connection.setRequestProperty(key, headers.get(key));
                }
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(followRedirects);
                connection.setReadTimeout(HttpHelper.getTimeout());
                connection.setConnectTimeout(HttpHelper.getTimeout());
                // Only a POST writes body; for any other method the bytes are never sent.
                // setDoOutput has to come before getOutputStream, which opens the connection.
                if (method.equals("POST")) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body);
                    connection.getOutputStream().flush();
                    connection.getOutputStream().close();
                }
                //发起请求
                connection.getInputStream();

                // The getInputStream call above is what sends the request. HttpURLConnection
                // throws there for status codes of 400 and up, so those replies reach the catch
                // and come back with statusCode -1 instead of their real code.
                return new HttpResponse(connection);
            } catch (Exception e) {
                // Any failure, from a malformed URL to a timeout, becomes a response instead of
                // propagating.
                return new HttpResponse(e);
            }
        }

        public HttpRequest resetToGet() {
            method = "GET";
            return this;
        }

        /**
         * Although this sits on the request, it changes the static HttpHelper.timeout, so it
         * applies to other requests too.
         */
        public HttpRequest setTimeout(int timeoutMillisecond) {
            HttpHelper.setTimeout(timeoutMillisecond);
            return this;
        }

        public HttpRequest setFollowRedirects(boolean follow) {
            followRedirects = follow;
            return this;
        }

        public HttpRequest setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    public static class HttpResponse {
        public ResponseBody body;
        /**
         * Starts at 200, but both constructors overwrite it with either the server's code or -1.
         */
        public int statusCode = 200;

        public HttpResponse(HttpURLConnection connection) throws IOException {
            statusCode = connection.getResponseCode();
            String message = connection.getResponseMessage();
            body = new ResponseBody(connection);
            ResponseHeaders headers = new ResponseHeaders(connection);
        }

        public HttpResponse(Exception e) {
            //Build HttpResponse from exception;
            statusCode = -1;
            String message = e.getMessage();
            body = new ResponseBody(e);
            ResponseHeaders headers = new ResponseHeaders(e);

        }

        public ResponseBody getBody() {
            return body;
        }

        public static class ResponseHeaders {
            public Map<String, List<String>> headers;

            public ResponseHeaders(HttpURLConnection connection) {
                headers = connection.getHeaderFields();
                List<String> cookieList = headers.get("Set-Cookie");
            }

            public ResponseHeaders(Exception e) {
                headers = new HashMap<>();
                List<String> cookieList = new ArrayList<>();
            }
        }

        public static class ResponseBody {
            public byte[] bytes;
            public String text;

            /**
             * Copies the stream in 1024-byte chunks until read returns -1 at end of stream; for
             * example, a 2500-byte body arrives as 1024, 1024 and 452 bytes. The stream is not
             * closed here.
             */
            public final byte[] readBytes(InputStream stream) throws IOException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int length = 0;
                byte[] buffer = new byte[1024];
                while ((length = stream.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                return os.toByteArray();
            }

            public String getText() {
                return text;
            }

            public ResponseBody(HttpURLConnection connection) throws IOException {
                bytes = readBytes(connection.getInputStream());
                // Decodes with the platform default charset and ignores any charset the response
                // declares.
                text = new String(bytes);
            }

            public ResponseBody(Exception e) {
                if (bytes == null) {
                    bytes = new byte[1];
                } else {
                    bytes = e.toString().getBytes();
                }
                // text is the exception's toString, or empty when e is null.
                if (e == null) {
                    text = "";
                } else {
                    text = e.toString();
                }
            }
        }
    }
}

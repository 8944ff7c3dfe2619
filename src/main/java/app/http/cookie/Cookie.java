/*
 * Holds one cookie and renders it as a name=value; expires header string.
 */
package app.http.cookie;

public class Cookie {
  public String name;
  public String value;
  public String expires;

  public String toHeader() {
    return String.format("%s=%s; expires=%s", name, value, expires);
  }
}

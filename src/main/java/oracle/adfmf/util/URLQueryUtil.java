package oracle.adfmf.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the query part of URLs.
 */
public class URLQueryUtil
{
  /** The text encoded for a URL query (UTF-8, form encoding). */
  public static String encodeQuery(String s)
  {
    return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The URL with "name=value" appended to its query, both encoded. */
  public static String appendQueryParameter(String url, String name, String value)
  {
    return url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) +
           encodeQuery(name) + "=" + encodeQuery(value == null ? "" : value);
  }

  private URLQueryUtil()
  {
  }
}

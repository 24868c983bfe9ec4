package oracle.adfmf.share.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import oracle.adfmf.util.Utility;

/**
 * Client of an access control service: posts the query for a user's roles and privileges with the
 * user's credentials and session cookies and returns the user object the service answers.
 */
public class ACSClient
{
  public ACSClient(String credentialStoreKey, String username, String password, String cookies,
                   String connectionReference)
  {
    _username = username;
    _password = password;
    _cookies = cookies;
  }

  /** The service's answer (JSON text) to the payload posted to the end point. */
  public String getUserObject(String endPoint, String payload)
    throws IOException
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(endPoint).openConnection();
    try
    {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      conn.setRequestProperty("Accept", "application/json");
      if (Utility.isNotEmpty(_username))
      {
        String credentials = _username + ":" + (_password == null ? "" : _password);
        conn.setRequestProperty("Authorization", "Basic " +
                                Base64.getEncoder().encodeToString(Utility.stringToBytes(credentials)));
      }
      if (Utility.isNotEmpty(_cookies))
        conn.setRequestProperty("Cookie", _cookies);
      OutputStream os = conn.getOutputStream();
      try
      {
        os.write(Utility.stringToBytes(payload));
      }
      finally
      {
        Utility.closeSilently(os);
      }
      int status = conn.getResponseCode();
      if (status / 100 != 2)
        throw new IOException("Access control service " + endPoint + " answered " + status);
      InputStream is = conn.getInputStream();
      try
      {
        return Utility.getResourceAsString(is);
      }
      finally
      {
        Utility.closeSilently(is);
      }
    }
    finally
    {
      conn.disconnect();
    }
  }

  private final String _username;
  private final String _password;
  private final String _cookies;
}

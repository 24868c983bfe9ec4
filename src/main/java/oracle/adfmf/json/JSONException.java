package oracle.adfmf.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong type.
 */
public class JSONException
  extends RuntimeException
{
  public JSONException(String message)
  {
    super(message);
  }

  public JSONException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}

package oracle.adfmf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the framework.
 */
public final class Constants
{
  /**
   * The framework features every application starts with, the index being the channel of each:
   * the control channel, the two directions between the embedded and the native side, and the
   * hidden feature that runs background work and the application's bundles.
   */
  public static final String[] STANDARD_STARTUP_FRAMEWORK_FEATURES = {
    "_Control_Channel_",
    "_EMBEDDED_TO_NATIVE_FEATURE_",
    "_NATIVE_TO_EMBEDDED_FEATURE_",
    "_HIDDEN_BACKGROUND_FEATURE_"
  };

  /** The namespaces of XML schema, in lower case. */
  public static final List<String> SCHEMA_NS_LIST = Collections.unmodifiableList(Arrays.asList(
    "http://www.w3.org/2001/xmlschema",
    "http://www.w3.org/2000/10/xmlschema",
    "http://www.w3.org/1999/xmlschema"));

  private Constants()
  {
  }
}

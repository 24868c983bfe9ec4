package oracle.adfmf.config.client.handler;

import java.io.IOException;
import java.io.InputStream;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;

/**
 * Loads the handler definitions as a JSON string from the library configuration files.
 */
public class DefaultHandlersJsonFileLoader
  implements JsonLoader {


  /**
   * Loads the handlers JSON file as a string using Utility.getResourceAsString call
   * @return JSON file loaded as a string
   */
  public String loadJsonAsString() {

    // Try-with-resources closes the stream; a null stream is skipped on close.
    try (InputStream handlersStream = _getHandlersJsonInputStream();) {
        return Utility.getResourceAsString(handlersStream);
      } catch (Exception ex) {
      // Any failure, including a missing file, becomes an AdfException.
      throw new AdfException(ex, "ERROR");
    }
  }

  /**
   * Gets handlers json file input stream.
   *
   * @return the handlers json file as an input stream
   * @throws IOException on error loading file
   */
  private InputStream _getHandlersJsonInputStream() throws IOException {
    // The bare name is tried first, then the package path. The result is null if neither is found.
    InputStream ins = Utility.getLibraryConfigurationFile("handlers.json");
    if (ins == null) {
      ins = Utility.getLibraryConfigurationFile("oracle/adfmf/config/client/handlers.json");
    }

    return ins;
  }
}

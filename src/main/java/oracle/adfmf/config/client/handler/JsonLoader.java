package oracle.adfmf.config.client.handler;

/**
 * Loads a JSON document as a string.
 */
public interface JsonLoader
{
  String loadJsonAsString();
}

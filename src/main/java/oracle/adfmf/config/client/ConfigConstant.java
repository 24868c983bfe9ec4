package oracle.adfmf.config.client;

/**
 * Constants shared by the configuration tools and the configuration client.
 */
public interface ConfigConstant
{
  /** The separator of the paths in manifests and staging folders. */
  String FILE_PATH_SEPARATOR = "/";

  /** The catalog file inside an unzipped design-time/run-time catalog. */
  String CATALOG_JSON = "catalog.json";
}

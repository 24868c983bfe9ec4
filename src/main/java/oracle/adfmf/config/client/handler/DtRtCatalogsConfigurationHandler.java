package oracle.adfmf.config.client.handler;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;

/**
 * Tells which customization catalog the delivery offers.
 */
public class DtRtCatalogsConfigurationHandler
  extends FileBasedConfigurationHandler
{
  /**
   * @return the customizationVersion in the catalog.json of the catalog zip that the delivery offers,
   * null if it has none
   * @throws Exception if the catalog cannot be read
   */
  public String getLatestCustomizationVersion()
    throws Exception
  {
    try (ZipInputStream in = new ZipInputStream(new Artifact("catalog.zip", "zip", version).getInputStream()))
    {
      for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
      {
        if (ConfigConstant.CATALOG_JSON.equals(e.getName()))
          return new JSONObject(Utility.getResourceAsString(in)).getJSONObject("contentRepositoryCatalog").getString("customizationVersion");
      }
    }
    return null;
  }
}

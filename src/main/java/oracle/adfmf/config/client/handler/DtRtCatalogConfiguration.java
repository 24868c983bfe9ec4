package oracle.adfmf.config.client.handler;

/**
 * One listing of a design-time/run-time customization catalog, as far as staging uses it. Read from JSON.
 */
public class DtRtCatalogConfiguration
{
  public String getChecksum()
  {
    return checksum;
  }

  public void setChecksum(String checksum)
  {
    this.checksum = checksum;
  }

  private String checksum = null;
}

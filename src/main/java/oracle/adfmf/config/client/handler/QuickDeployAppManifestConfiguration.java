package oracle.adfmf.config.client.handler;

/**
 * An entry of the manifest of a quick deploy: an app manifest entry and the path of the file in the
 * deployed application. Read from JSON.
 */
public class QuickDeployAppManifestConfiguration
  extends AppManifestConfiguration
{
  public String getTargetFileLocation()
  {
    return targetFileLocation;
  }

  public void setTargetFileLocation(String targetFileLocation)
  {
    this.targetFileLocation = targetFileLocation;
  }

  private String targetFileLocation = null;
}

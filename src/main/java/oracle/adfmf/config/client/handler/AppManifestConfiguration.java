package oracle.adfmf.config.client.handler;

/**
 * One entry of an application manifest: the operation that stages the resource ("raw", "clone", ...),
 * its MD5 checksum, its last-modified time and whether it has been staged. Serialized as JSON.
 */
public class AppManifestConfiguration
{
  public String getOperation()
  {
    return operation;
  }

  public void setOperation(String operation)
  {
    this.operation = operation;
  }

  public String getChecksum()
  {
    return checksum;
  }

  public void setChecksum(String checksum)
  {
    this.checksum = checksum;
  }

  public String getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(String lastModified)
  {
    this.lastModified = lastModified;
  }

  public String getStaged()
  {
    return staged;
  }

  public void setStaged(String staged)
  {
    this.staged = staged;
  }

  private String operation = null;
  private String checksum = null;
  private String lastModified = null;
  private String staged = null;
}

package oracle.adfmf.config.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import oracle.adfmf.config.client.handler.ConfigurationHandler;
import oracle.adfmf.config.client.handler.HandlerFactory;

/**
 * A resource of a configuration: its name (path), its type (the operation that stages it: amd, clone,
 * raw, zip, ...) and the version it belongs to. Its content comes through the transport of the handler
 * of its type.
 */
public class Artifact
{
  public Artifact(Artifact a)
  {
    this(a.name, a.type, a.version);
    location = a.location;
    checksum = a.checksum;
    versionInfo = a.versionInfo;
    prevVersionLabel = a.prevVersionLabel;
  }

  public Artifact(String name, String type, String version)
  {
    this.name = name;
    this.type = type;
    this.version = version;
  }

  /**
   * @return the handler of this artifact's type
   */
  public ConfigurationHandler getHandler()
  {
    return HandlerFactory.getInstance().getHandlerByType(type);
  }

  /**
   * @return the connection to this artifact's content, as its handler's transport opens it
   */
  public Object getElement()
    throws IOException
  {
    if (getHandler().getTransport() == null)
      throw new IOException("No delivery location to read " + name + " from");
    return getHandler().getTransport().open(this);
  }

  public InputStream getInputStream()
    throws IOException
  {
    return ((URLConnection)getElement()).getInputStream();
  }

  /**
   * @return the last-modified time of the content in milliseconds, "0" when it is not known
   */
  public String getLastModified()
  {
    try
    {
      return Long.toString(((URLConnection)getElement()).getLastModified());
    }
    catch (IOException e)
    {
      return "0";
    }
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getLocation()
  {
    return location;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public String getChecksum()
  {
    return checksum;
  }

  public void setChecksum(String checksum)
  {
    this.checksum = checksum;
  }

  public String getVersionInfo()
  {
    return versionInfo;
  }

  public void setVersionInfo(String versionInfo)
  {
    this.versionInfo = versionInfo;
  }

  public String getPrevVersionLabel()
  {
    return prevVersionLabel;
  }

  public void setPrevVersionLabel(String prevVersionLabel)
  {
    this.prevVersionLabel = prevVersionLabel;
  }

  public String toString()
  {
    return type + ":" + name + "@" + version;
  }

  private final String name;
  private final String type;
  private String version;
  private String location = null;
  private String checksum = null;
  private String versionInfo = null;
  private String prevVersionLabel = null;
}

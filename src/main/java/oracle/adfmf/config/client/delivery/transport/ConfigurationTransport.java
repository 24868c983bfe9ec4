package oracle.adfmf.config.client.delivery.transport;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

import oracle.adfmf.config.client.Artifact;

/**
 * Reads the content of artifacts from the location a delivery names, a folder or a URL, under which
 * each artifact is found by its name.
 */
public class ConfigurationTransport
{
  public ConfigurationTransport(String location)
  {
    File f = new File(location);
    _base = f.isDirectory() ? f.toURI() : URI.create(location.endsWith("/") ? location : location + "/");
  }

  /**
   * @return a connection to the content of the artifact
   */
  public URLConnection open(Artifact artifact)
    throws IOException
  {
    String name = artifact.getName().startsWith("/") ? artifact.getName().substring(1) : artifact.getName();
    try
    {
      return _base.resolve(new URI(null, null, name, null)).toURL().openConnection();
    }
    catch (URISyntaxException e)
    {
      throw new IOException(e);
    }
  }

  private final URI _base;
}

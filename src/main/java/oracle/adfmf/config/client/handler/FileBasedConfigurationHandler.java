package oracle.adfmf.config.client.handler;

import java.io.IOException;

import oracle.adfmf.config.client.Artifact;

/**
 * A handler whose artifacts are files: staging one creates it in the handler's store.
 */
public class FileBasedConfigurationHandler
  extends ConfigurationHandler
{
  public void stage(Artifact artifact)
    throws IOException
  {
    store.create(artifact);
  }

  public boolean activate(String version, boolean allowRestart)
  {
    return canActivate(version, allowRestart);
  }
}

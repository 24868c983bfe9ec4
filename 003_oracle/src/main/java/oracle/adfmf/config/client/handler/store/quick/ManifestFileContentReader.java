package oracle.adfmf.config.client.handler.store.quick;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.handler.QuickDeployAppManifestConfiguration;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.util.Utility;

// This class is in charge of reading the content of the manifest file needed for different
// aspects of the client's handling of artifact data.
public class ManifestFileContentReader
{
  public ManifestFileContentReader()
  {
  }
  
  // Gets from the manifest file the target file location identified for a given artifact.
  public String getTargetFileRelativePath( final Artifact artifact )
    throws IOException
  {
    // The manifest file is read again on every call; nothing is cached.
    final Properties manifest = readPropertiesFromManifestFile();
    final QuickDeployAppManifestConfiguration amc =
      _getQuickDeployAppManifestConfiguration( artifact, manifest );
    
    // Get the target file relative path.
    final String targetFileRelativePath = amc.getTargetFileLocation();
    
    return targetFileRelativePath;
  }
  
  // Reads properties from the manifest file.
  public Properties
    readPropertiesFromManifestFile()
      throws IOException
  {
    final String manifestFileAbsolutePathString =
      _clientProvidedConfiguration.getManifestFileAbsolutePath();
    // A relative configured path is resolved against the JVM working directory. A missing path
    // setting throws IllegalStateException from the configuration lookup.
    final File file = new File( manifestFileAbsolutePathString ).getCanonicalFile();
    return Utility.loadPropertiesFromFile( file );
  }
  
  private
  QuickDeployAppManifestConfiguration
    _getQuickDeployAppManifestConfiguration
      (
        final Artifact  artifact,
        final Properties manifest
      )
      throws IOException
  {
    try
    {
      // The manifest entry keyed by the artifact name is parsed as JSON. Any failure here, checked
      // or not, is rethrown as an IOException.
      return ( QuickDeployAppManifestConfiguration )
        JSONBeanSerializationHelper.fromJSON
          (
            QuickDeployAppManifestConfiguration.class,
            manifest.getProperty( artifact.getName() )
           );
    }
    catch ( final Exception e )
    {
      throw new IOException( e );
    }
  }
  
  private final ClientProvidedConfiguration _clientProvidedConfiguration =
    new ClientProvidedConfiguration();
}

package oracle.adfmf.config.client.handler.store.quick;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.handler.store.FileSystemStore;

/**
 * The store of a quick deploy: creating an artifact writes the file of that name from the source
 * application root into the deployed application, at the target location the manifest gives for it
 * (through adb on Android, a copy into the simulator's application folder on iOS).
 */
public class QuickDeployStore
  extends FileSystemStore
{
  @Override
  public String create(Artifact a)
    throws IOException
  {
    ClientProvidedConfiguration config = new ClientProvidedConfiguration();
    String target = new ManifestFileContentReader().getTargetFileRelativePath(a);
    if (target == null)
      target = a.getName();
    Path src = config.getApplicationRootFolderAbsolutePath().resolve(a.getName().replaceFirst("^/", ""));
    Path dst = config.getTargetApplicationFolderPath().resolve(target.replaceFirst("^/", ""));
    Platform platform = config.getPlatform();
    if (platform == Platform.ANDROID)
    {
      new AdbWrapper(config.getAndroidDebugBridgeAbsolutePath()).writeFile(src, dst);
    }
    else if (platform == Platform.IOS)
    {
      Files.createDirectories(dst.getParent());
      Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
    }
    else
    {
      throw new IOException(PatchConfigDataKey.PLATFORM.getDescription());
    }
    return dst.toString();
  }
}

package oracle.adfmf.config.tools;

/**
 * The VersionHelper configuration read from extensibility.json: the patterns of the files that a
 * new version may change, in an Xcode project and in an application.
 */
public class Configuration
{
  public void setXcodeExtensibleFiles(FilePattern[] xcodeExtensibleFiles)
  {
    this.xcodeExtensibleFiles = xcodeExtensibleFiles;
  }

  public void setAppExtensibleFiles(FilePattern[] appExtensibleFiles)
  {
    this.appExtensibleFiles = appExtensibleFiles;
  }

  public FilePattern[] xcodeExtensibleFiles = null;
  public FilePattern[] appExtensibleFiles = null;
}

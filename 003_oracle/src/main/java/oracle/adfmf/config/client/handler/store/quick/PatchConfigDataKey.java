package oracle.adfmf.config.client.handler.store.quick;

// An enum whose all its values are known keys whose values are provided to the artifact manifest
// configuration component for configuring itself.
public enum PatchConfigDataKey
{
  // For Android only.
  // The pathname of the Android Debug Bridge executable tool.
  ANDROID_DEBUG_BRIDGE_PATH
    (
      "-AndroidDebugBridgePath",
      "Absolute path to the Android Debug Bridge executable tool. It is only needed when deploying to Android."
    ),

  // An absolute pathname to the root folder of the application.
  SOURCE_APPLICATION_ROOT_FOLDER_PATH
    (
      "-SourceAppRootPath",
      "Absolute path to the MAF application root folder."
    ),

  // An absolute pathname to the target application.
  TARGET_APPLICATION_FOLDER_PATH
    (
      "-TargetApplicationFolderPath",
      "Absolute path to the deployed application folder." +
        " For Android, it is the emulator or device folder that contains the extracted content" +
        " of file 'assets.zip'." +
        " For iOS, it is the '.app' folder for the application deployed to the emulator."
    ),

  // An absolute pathname to the manifest file 'adfmf-manifest.properties'.
  CONFIG_SERVICE_MANIFEST_FILE_PATH
    (
      "-ManifestFilePath",
      "Absolute path to file 'adfmf-manifest.properties' that drives configuration service."
    ),

   // The target platform.
  PLATFORM
    (
      "-Platform",
      "The target platform." +
      "  The value can be 'iOS' or 'Android'."
    );

  /**
   * Returns the name with its leading hyphen, such as '-Platform'. ClientProvidedConfiguration
   * uses this exact string as the lookup key.
   */
  public String getKeyName()
  {
    return _argumentKeyName;
  }
  
  public String getDescription()
  {
    return _description;
  }
  
  /**
   * Matches key names ignoring case, so '-platform' gives PLATFORM. A bare 'Platform' without the
   * hyphen, an unknown name or null gives null.
   */
  public static PatchConfigDataKey fromString( final String argumentKeyName )
  {
    if ( argumentKeyName != null )
    {
      for ( PatchConfigDataKey key : PatchConfigDataKey.values() )
      {
        if ( argumentKeyName.equalsIgnoreCase( key._argumentKeyName ) )
        {
          return key;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Each key pairs its hyphen-prefixed argument name with help text, and both are fixed at
   * creation.
   */
  PatchConfigDataKey
    (
      final String argumentKeyName,
      final String description
    )
  {
    _argumentKeyName = argumentKeyName;
    _description = description;
  }
  
  private final String _argumentKeyName;
  private final String _description;
}

/*
 * Maps the display names "iOS" and "Android" to enum constants, and both lookups compare names
 * case-insensitively.
 */
package oracle.adfmf.config.client.handler.store.quick;

// Platforms supported by this environment configuration component.
public enum Platform
{
  IOS("iOS"),
  ANDROID("Android");

  public String getPlatform()
  {
    return _platform;
  }
  
  /**
   * Returns null for null or unknown input. For example, "ios" gives IOS and "Windows" gives null.
   */
  public static Platform fromStringValue( final String platformStr )
  {
    if ( platformStr != null )
    {
      for ( Platform platform : Platform.values() )
      {
        if ( platformStr.equalsIgnoreCase( platform.getPlatform() ) )
        {
          return platform;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Needs no null check, because equalsIgnoreCase(null) returns false, so null input yields false.
   */
  public static boolean
    isValidPlatform
      (
        final String thePlatform
      )
  {
    for ( Platform platform : Platform.values() )
    {
      if ( platform.getPlatform().equalsIgnoreCase( thePlatform ) )
      {
        return true;
      }
    }
      
    return false;
  }
  
  Platform( String platform )
  {
    _platform = platform;
  }
  
  private final String _platform;
}

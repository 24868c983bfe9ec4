package oracle.adfmf.container.metadata.skin;

/**
 * A skin family and version the framework ships a style sheet for.
 */
public class AdfmfSupportedSkinFamily
{
  public AdfmfSupportedSkinFamily(String name, String version, boolean isDefault, String cssFile)
  {
    _name = name;
    _version = version;
    _isDefault = isDefault;
    _cssFile = cssFile;
  }

  public String getName()
  {
    return _name;
  }

  public String getVersion()
  {
    return _version;
  }

  /**
   * @return true for the version used when the application names none.
   */
  public boolean isDefault()
  {
    return _isDefault;
  }

  public String getCssFile()
  {
    return _cssFile;
  }

  private final String _name;
  private final String _version;
  private final boolean _isDefault;
  private final String _cssFile;
}

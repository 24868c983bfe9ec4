package oracle.adfmf.container.metadata.skin;

/**
 * A skin declared in adfmf-skins.xml.
 */
public interface SkinDefinition
{
  String getId();

  String getFamily();

  String getVersion();

  boolean isDefaultVersion();

  /**
   * @return the id of the skin this one extends, or null.
   */
  String getExtends();

  String getStyleSheetName();
}

package oracle.adfmf.container.metadata.skin;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A skin element of adfmf-skins.xml, read from its child elements id, family, version,
 * default-version ("true"), extends and style-sheet-name.
 */
public class SkinDefinitionImpl
  extends XmlAnyDefinition
  implements SkinDefinition
{
  public SkinDefinitionImpl(XmlAnyDefinition any)
  {
    super(any);
  }

  public String getId()
  {
    return childText(this, "id");
  }

  public String getFamily()
  {
    return childText(this, "family");
  }

  public String getVersion()
  {
    return childText(this, "version");
  }

  public boolean isDefaultVersion()
  {
    return "true".equals(childText(this, "default-version"));
  }

  public String getExtends()
  {
    return childText(this, "extends");
  }

  public String getStyleSheetName()
  {
    return childText(this, "style-sheet-name");
  }

  /**
   * @return the trimmed text of the named child, or null if it is missing or empty.
   */
  static String childText(XmlAnyDefinition def, String name)
  {
    XmlAnyDefinition child = def.getChildDefinition(name);
    String text = (child == null || child.getText() == null) ? null : child.getText().trim();
    return (text == null || text.length() == 0) ? null : text;
  }
}

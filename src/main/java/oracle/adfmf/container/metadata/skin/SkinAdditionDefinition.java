package oracle.adfmf.container.metadata.skin;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A skin-addition element of adfmf-skins.xml: a style sheet (style-sheet-name) added to the skin
 * named by skin-id.
 */
public class SkinAdditionDefinition
  extends XmlAnyDefinition
{
  public SkinAdditionDefinition(XmlAnyDefinition any)
  {
    super(any);
  }

  public String getSkinId()
  {
    return SkinDefinitionImpl.childText(this, "skin-id");
  }

  public String getStyleSheetName()
  {
    return SkinDefinitionImpl.childText(this, "style-sheet-name");
  }
}

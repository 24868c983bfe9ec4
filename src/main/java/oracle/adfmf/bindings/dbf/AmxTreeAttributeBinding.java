package oracle.adfmf.bindings.dbf;

import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.json.JSONObject;

/**
 * An attribute of a tree binding's node definition; its hints are what the page reads for the
 * column (#{bindings.tree.hints.attr.label}).
 */
public class AmxTreeAttributeBinding implements JSONSerializable {
  private final String attrName;
  private final AmxTreeBinding treeBinding;
  private final String defName;

  public AmxTreeAttributeBinding(String attrName, AmxTreeBinding treeBinding, String defName) {
    this.attrName = attrName;
    this.treeBinding = treeBinding;
    this.defName = defName;
  }

  public String getName() {
    return attrName;
  }

  public String getDefName() {
    return defName;
  }

  public AmxTreeBinding getTreeBinding() {
    return treeBinding;
  }

  /**
   * No label is declared for a tree attribute, so the attribute name is shown.
   */
  public String getLabel() {
    return attrName;
  }

  public Object toJSON() throws Exception {
    JSONObject json = new JSONObject();
    json.put("label", getLabel());
    return json;
  }
}

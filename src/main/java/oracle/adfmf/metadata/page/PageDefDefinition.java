package oracle.adfmf.metadata.page;

import java.util.ArrayList;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A page definition file (root pageDefinition): its executables, its bindings and its resource
 * bundle.
 */
public class PageDefDefinition extends XmlAnyDefinition {
  public PageDefDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public BindingsDefinition getBindingsDefinition() {
    return new BindingsDefinition(getChildDefinition(_BINDINGS));
  }

  public ExecutablesDefinition getExecutablesDefinition() {
    return new ExecutablesDefinition(getChildDefinition(_EXECUTABLES));
  }

  /**
   * @return the ResourceBundle child, or null when the page names none.
   */
  public PageDefResourceBundleDefinition getResourceBundle() {
    XmlAnyDefinition any = getChildDefinition(_RESOURCE_BUNDLE);
    return (any == null) ? null : new PageDefResourceBundleDefinition(any);
  }

  /**
   * Adds the executables of an included page, their ids and the ids they refer to prefixed, so
   * that "bindings.&lt;prefix&gt;&lt;id&gt;" in the included content finds them here.
   */
  public void mergeExecutables(PageDefDefinition pageDef, String prefix) {
    _merge(_EXECUTABLES, pageDef, prefix, new String[] { "MasterBinding" });
  }

  /**
   * Adds the bindings of an included page, prefixed like mergeExecutables.
   */
  public void mergeBindings(PageDefDefinition pageDef, String prefix) {
    _merge(_BINDINGS, pageDef, prefix, new String[] { "IterBinding", "ListIter" });
  }

  /**
   * Elements whose prefixed id is already present are skipped, so merging twice adds nothing.
   * A page without the section receives nothing.
   */
  private void _merge(String section, PageDefDefinition pageDef, String prefix, String[] refs) {
    XmlAnyDefinition target = getChildDefinition(section);
    XmlAnyDefinition source = pageDef.getChildDefinition(section);
    if (target == null || source == null) {
      return;
    }
    // the source may be this page itself, so its children are copied before adding
    for (XmlAnyDefinition any : new ArrayList<XmlAnyDefinition>(source.getKids())) {
      String id = prefix + any.getAttributeStringValue(ID_ATTRIBUTE);
      if (target.getChildDefinition(any.getElementName(), ID_ATTRIBUTE, id) != null) {
        continue;
      }
      XmlAnyDefinition copy = (XmlAnyDefinition)any.clone();
      copy.setAttributeValue(ID_ATTRIBUTE, id);
      for (String ref : refs) {
        _prefix(copy, ref, prefix);
      }
      // an invokeAction binds a binding of the same page, an iterator binds a data control
      if ("invokeAction".equals(any.getElementName())) {
        _prefix(copy, "Binds", prefix);
      }
      target.addChild(copy);
    }
  }

  private static void _prefix(XmlAnyDefinition any, String attribute, String prefix) {
    String value = any.getAttributeStringValue(attribute);
    if (value != null) {
      any.setAttributeValue(attribute, prefix + value);
    }
  }

  private static final String _BINDINGS = "bindings";
  private static final String _EXECUTABLES = "executables";
  private static final String _RESOURCE_BUNDLE = "ResourceBundle";
}
